/*
 * Registers a parent record on the remote database and then reports the id the server assigned to
 * it. onCreate reads the logged-in user's name from the local spendb copy into submitt_by, which
 * is stored with every insert. The submit button first runs data_connection, which validates the
 * form, rejects a parent whose surname, name and father's name already exist, and inserts the row.
 * It then runs data_fetch, which reads the row back and takes its first column as parents_id. The
 * two methods communicate through the flag_value and parents_id fields, so they must run in this
 * order.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.database.Cursor;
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
import android.widget.Spinner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class ParentsDetailsActivity extends ActionBarActivity {
    /**
     * Every field except edtEmail must be non-blank before a submission reaches the server.
     */
    EditText edtSurname,edtName,edtFname,edtOccupation,edtAddress,edtCity,edtTaluka,edtDistrict,edtPincode,edtContact,edtEmail;
    ImageButton imgSubmit;
    Spinner spDivision;
    String sql_query="";
    /**
     * Fixed in onCreate, so every submission made from one screen visit shares this timestamp.
     */
    String t_date="";
    SQLiteDatabase db;
    /**
     * Stays empty when no local user row exists, and the insert still goes ahead with that empty
     * value.
     */
    String submitt_by="";
    private static final String url = BuildConfig.DB_URL;
    private static final String user = BuildConfig.DB_USER;
    private static final String pass = BuildConfig.DB_PASSWORD;
    /**
     * Only a successful insert sets this to 1. data_fetch can drop it back to 0, and the click
     * handler shows success only while it is still 1.
     */
    int flag_value=0;
    /**
     * The id from data_fetch, held as text. It is not cleared between submissions.
     */
    String parents_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_details);

        // Network access runs on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        edtSurname=(EditText)findViewById(R.id.editSurname);
        edtName=(EditText)findViewById(R.id.editName);
        edtFname=(EditText)findViewById(R.id.editFname);
        edtOccupation=(EditText)findViewById(R.id.editOccupation);
        edtAddress=(EditText)findViewById(R.id.editAddress);
        edtCity=(EditText)findViewById(R.id.editCity);
        edtTaluka=(EditText)findViewById(R.id.editTaluka);
        edtDistrict=(EditText)findViewById(R.id.editDistrict);
        edtPincode=(EditText)findViewById(R.id.editPincode);
        edtContact=(EditText)findViewById(R.id.editContact);
        edtEmail=(EditText)findViewById(R.id.editEmail);
        spDivision=(Spinner)findViewById(R.id.spinnerDivision);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        t_date = df.format(c.getTime());
        // The logged-in user's full name is stored as the submitter
        try
        {
            db = openOrCreateDatabase("spendb", MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration(id INTEGER PRIMARY KEY AUTOINCREMENT,sname VARCHAR,name VARCHAR,fname VARCHAR,email_id VARCHAR,contact_no VARCHAR,division VARCHAR,username VARCHAR,password VARCHAR,t_date VARCHAR);");
            Cursor cursor = db.rawQuery("SELECT * FROM tlb_admission_registration", null);
            if (cursor.getCount() == 0) {
                submitt_by = "";
            }
            else {
                cursor.moveToFirst();
                // Columns 1, 2 and 3 are sname, name and fname, joined with single spaces into one
                // display name.
                submitt_by = cursor.getString(1)+" "+cursor.getString(2)+" "+cursor.getString(3);
            }
            cursor.close();

        }
        catch (Exception e) {
            showMessage("Error", "Server not found exception...!");
        }

        imgSubmit=(ImageButton) findViewById(R.id.imgChildSubmit);
        imgSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets flag_value and reports every failure through a dialog rather than
                // throwing, so data_fetch always runs next.
                data_connection();

                // Also runs after a duplicate or a validation error; it may then find the existing
                // row or none, but flag_value is already 0, so no success message appears.
                data_fetch();
                if(flag_value==1) {

                    showMessage("Success", "Parents Registration Successfully Done....! Please note Parents ID is "+parents_id);
                }


            }
        });

    }

    public void data_connection()
    {
        // Resetting first keeps a failed attempt from reusing the success flag of an earlier
        // submission.
        flag_value=0;
        if(edtSurname.getText().toString().trim().length()!=0&&edtName.getText().toString().trim().length()!=0&&edtFname.getText().toString().trim().length()!=0&&edtOccupation.getText().toString().trim().length()!=0&&edtAddress.getText().toString().trim().length()!=0&&edtCity.getText().toString().trim().length()!=0&&edtTaluka.getText().toString().trim().length()!=0&&edtDistrict.getText().toString().trim().length()!=0&&edtPincode.getText().toString().trim().length()!=0&&edtContact.getText().toString().trim().length()!=0) {

            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection con = DriverManager.getConnection(url, user, pass);
                // The duplicate check uses only the three name fields and untrimmed text, so a
                // value with a trailing space does not match the same value without it.
                sql_query = "select * from tlb_parents_master where sname=? and name=? and fname=?";
                PreparedStatement st = con.prepareStatement(sql_query);
                st.setString(1, edtSurname.getText().toString());
                st.setString(2, edtName.getText().toString());
                st.setString(3, edtFname.getText().toString());
                ResultSet rs = st.executeQuery();
                if (rs.next()) {

                    // flag_value stays 0 here, so the click handler shows no success message after
                    // this error.
                    showMessage("Error","Duplicate Entery Found...!");
                    con.close();

                } else {
                    sql_query = "insert into tlb_parents_master(sname,name,fname,gender,occupation,address,city,taluka,district,pincode,contact,email,tdate,submit_by)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement ins = con.prepareStatement(sql_query);
                    ins.setString(1, edtSurname.getText().toString());
                    ins.setString(2, edtName.getText().toString());
                    ins.setString(3, edtFname.getText().toString());
                    // The spinner's selected item is stored in the gender column.
                    ins.setString(4, spDivision.getSelectedItem().toString());
                    ins.setString(5, edtOccupation.getText().toString());
                    ins.setString(6, edtAddress.getText().toString());
                    ins.setString(7, edtCity.getText().toString());
                    ins.setString(8, edtTaluka.getText().toString());
                    ins.setString(9, edtDistrict.getText().toString());
                    ins.setString(10, edtPincode.getText().toString());
                    ins.setString(11, edtContact.getText().toString());
                    ins.setString(12, edtEmail.getText().toString());
                    ins.setString(13, t_date);
                    ins.setString(14, submitt_by);
                    // executeUpdate returns the number of affected rows, so any value above zero
                    // means the row was written.
                    if (ins.executeUpdate() > 0) {

                        flag_value=1;

                    } else {
                        showMessage("Error", "Registration is not done...!" );
                        flag_value=0;
                    }
                    ins.close();
                    st.close();
                    con.close();

                }
            }
            catch (Exception e) {
               // Any driver, connection or SQL failure ends up here. flag_value keeps whatever was
               // set before the exception.
               showMessage("Error","Server not found exception...!");

            }
        }
        else
        {
            showMessage("Error","Please Fill Blank Fields for Continue....!");
        }



    }

    /**
     * Looks the parent up again by the same three untrimmed name fields on a fresh connection and
     * takes column 1 of the first match as the id.
     */
    public void data_fetch()
    {
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(url, user, pass);
            sql_query = "select * from tlb_parents_master where sname=? and name=? and fname=?";
            PreparedStatement st = con.prepareStatement(sql_query);
            st.setString(1, edtSurname.getText().toString());
            st.setString(2, edtName.getText().toString());
            st.setString(3, edtFname.getText().toString());
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                // String concatenation turns an integer id such as 42 into the text "42".
                parents_id=rs.getInt(1)+"";
            }
            else
            {
                // No matching row means the insert left nothing to find, so the success message is
                // suppressed.
                flag_value=0;
            }
            con.close();
        }
        catch (Exception e) {
            showMessage("Error","Server not found exception...!");

        }
    }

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
        getMenuInflater().inflate(R.menu.parents_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Closes the activity and ends the whole process, so the return below is skipped for
            // this item.
            finish();
            System.exit(0);
        }

        return super.onOptionsItemSelected(item);
    }
}
