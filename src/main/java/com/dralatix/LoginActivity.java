/*
 * Signs a user in against a remote database through the jTDS JDBC driver, then copies the matching
 * row into the device's local SQLite database "spendb" so later screens can read the logged-in
 * user without going back to the server. The login button calls data_connection, which queries the
 * remote table. On a match it calls delete_local_data so the local table holds only one row,
 * inserts the copy and opens MainMenuActivity. The registration button opens RegistrationActivity.
 * All network and database work runs synchronously on the UI thread, which is why onCreate relaxes
 * the thread policy first.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class LoginActivity extends ActionBarActivity {

    String sql_query="";
    EditText edtUsername,edtPassword;
    ImageButton imgLogin,imgRegistration;
    /**
     * Set once in onCreate, so the local row written at login carries the time this screen opened,
     * not the time of the button press.
     */
    String t_date="";
    SQLiteDatabase db;
    /**
     * Build-time connection settings shared by every remote query in this class.
     */
    private static final String url = BuildConfig.DB_URL;
    private static final String user = BuildConfig.DB_USER;
    private static final String pass = BuildConfig.DB_PASSWORD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Network access runs on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        edtUsername=(EditText)findViewById(R.id.login_username);
        edtPassword=(EditText)findViewById(R.id.login_password);
        imgLogin=(ImageButton) findViewById(R.id.btimglogin);
        imgRegistration=(ImageButton) findViewById(R.id.btimgregistration);

        Calendar c = Calendar.getInstance();
        // Day-first text with a 24-hour clock, stored as a plain string rather than a date type.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        t_date = df.format(c.getTime());


        imgLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                data_connection();
            }
        });
        imgRegistration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), RegistrationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Creates the table before deleting so the delete cannot fail on a fresh install. Every screen
     * that opens spendb repeats the same CREATE statement, so the screens can run in any order.
     */
    public void delete_local_data()
    {
        try{
            db = openOrCreateDatabase("spendb", MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration(id INTEGER PRIMARY KEY AUTOINCREMENT,sname VARCHAR,name VARCHAR,fname VARCHAR,email_id VARCHAR,contact_no VARCHAR,division VARCHAR,username VARCHAR,password VARCHAR,t_date VARCHAR);");
            db.execSQL("delete from tlb_admission_registration");
            db.close();
        }catch (Exception e) {
            showMessage("Error", "Server not found exception...!");
        }
    }


    public void data_connection()
    {
        try
        {
            // Loading the driver class registers it with DriverManager before getConnection looks
            // for a driver that accepts url.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(url, user, pass);
            // Username and password are bound as parameters. Any row matching both counts as a
            // successful login, and only the first row is read.
            sql_query="select * from tlb_admission_registration where username=? and password=?";
            PreparedStatement st = con.prepareStatement(sql_query);
            st.setString(1, edtUsername.getText().toString());
            st.setString(2, edtPassword.getText().toString());
            ResultSet rs=st.executeQuery();
            if(rs.next())
            {
                // Keep a local copy of the logged-in user's record
                delete_local_data();
                try {
                    db = openOrCreateDatabase("spendb", MODE_PRIVATE, null);
                    db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration(id INTEGER PRIMARY KEY AUTOINCREMENT,sname VARCHAR,name VARCHAR,fname VARCHAR,email_id VARCHAR,contact_no VARCHAR,division VARCHAR,username VARCHAR,password VARCHAR,t_date VARCHAR);");
                    String sql_query = "insert into tlb_admission_registration(sname,name,fname,email_id,contact_no,division,username,password,t_date)values(?,?,?,?,?,?,?,?,?)";
                    // JDBC columns are 1-based, so column 1 is skipped and columns 2 to 8 map by
                    // position to sname through username. This depends on the remote table keeping
                    // that column order. The password slot is always written as null.
                    db.execSQL(sql_query, new Object[]{rs.getString(2).toString(), rs.getString(3).toString(), rs.getString(4).toString(), rs.getString(5).toString(), rs.getString(6).toString(), rs.getString(7).toString(), rs.getString(8).toString(), null, t_date});
                    db.close();
                } catch (Exception e) {
                    // If any local write fails, this dialog appears, but control still continues
                    // below and the menu opens anyway.
                    showMessage("Error", "Server not found exception...!");
                }
                Intent intent=new Intent(getApplicationContext(), MainMenuActivity.class);
                startActivity(intent);
            }
            else
            {
                showMessage("Error","Invalid Username or Password...!");
            }
            con.close();
        }
        catch (Exception e) {
            showMessage("Error","Server not found exception...!");
        }
    }

    /**
     * Shows a cancelable dialog with no buttons and returns at once, so the caller keeps running
     * while the dialog is on screen.
     */
    public void showMessage(String title,String message)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Closes the activity and then ends the whole process, so the return below is not
            // reached for this item.
            finish();
            System.exit(0);
        }

        return super.onOptionsItemSelected(item);
    }
}
