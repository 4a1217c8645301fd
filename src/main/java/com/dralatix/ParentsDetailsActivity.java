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
    EditText edt1,edt2,edt3,edt4,edt5,edt6,edt7,edt8,edt9,edt10,edt11;
    ImageButton img1;
    Spinner spi1;
    String sql_query="";
    String t_date="";
    SQLiteDatabase db;
    String submitt_by="";
    private static final String url = BuildConfig.DB_URL;
    private static final String user = BuildConfig.DB_USER;
    private static final String pass = BuildConfig.DB_PASSWORD;
    int flag_value=0;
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

        edt1=(EditText)findViewById(R.id.editSurname);
        edt2=(EditText)findViewById(R.id.editName);
        edt3=(EditText)findViewById(R.id.editFname);
        edt4=(EditText)findViewById(R.id.editOccupation);
        edt5=(EditText)findViewById(R.id.editAddress);
        edt6=(EditText)findViewById(R.id.editCity);
        edt7=(EditText)findViewById(R.id.editTaluka);
        edt8=(EditText)findViewById(R.id.editDistrict);
        edt9=(EditText)findViewById(R.id.editPincode);
        edt10=(EditText)findViewById(R.id.editContact);
        edt11=(EditText)findViewById(R.id.editEmail);
        spi1=(Spinner)findViewById(R.id.spinnerDivision);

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
                submitt_by = cursor.getString(1)+" "+cursor.getString(2)+" "+cursor.getString(3);
            }
            cursor.close();

        }
        catch (Exception e) {
            showMessage("Error", "Server not found exception...!");
        }

        img1=(ImageButton) findViewById(R.id.imgChildSubmit);
        img1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                data_connection();

                data_fetch();
                if(flag_value==1) {

                    showMessage("Success", "Parents Registration Successfully Done....! Please note Parents ID is "+parents_id);
                }


            }
        });

    }

    public void data_connection()
    {
        flag_value=0;
        if(edt1.getText().toString().trim().length()!=0&&edt2.getText().toString().trim().length()!=0&&edt3.getText().toString().trim().length()!=0&&edt4.getText().toString().trim().length()!=0&&edt5.getText().toString().trim().length()!=0&&edt6.getText().toString().trim().length()!=0&&edt7.getText().toString().trim().length()!=0&&edt8.getText().toString().trim().length()!=0&&edt9.getText().toString().trim().length()!=0&&edt10.getText().toString().trim().length()!=0) {

            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection con = DriverManager.getConnection(url, user, pass);
                sql_query = "select * from tlb_parents_master where sname=? and name=? and fname=?";
                PreparedStatement st = con.prepareStatement(sql_query);
                st.setString(1, edt1.getText().toString());
                st.setString(2, edt2.getText().toString());
                st.setString(3, edt3.getText().toString());
                ResultSet rs = st.executeQuery();
                if (rs.next()) {

                    showMessage("Error","Duplicate Entery Found...!");
                    con.close();

                } else {
                    sql_query = "insert into tlb_parents_master(sname,name,fname,gender,occupation,address,city,taluka,district,pincode,contact,email,tdate,submit_by)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement ins = con.prepareStatement(sql_query);
                    ins.setString(1, edt1.getText().toString());
                    ins.setString(2, edt2.getText().toString());
                    ins.setString(3, edt3.getText().toString());
                    ins.setString(4, spi1.getSelectedItem().toString());
                    ins.setString(5, edt4.getText().toString());
                    ins.setString(6, edt5.getText().toString());
                    ins.setString(7, edt6.getText().toString());
                    ins.setString(8, edt7.getText().toString());
                    ins.setString(9, edt8.getText().toString());
                    ins.setString(10, edt9.getText().toString());
                    ins.setString(11, edt10.getText().toString());
                    ins.setString(12, edt11.getText().toString());
                    ins.setString(13, t_date);
                    ins.setString(14, submitt_by);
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
               showMessage("Error","Server not found exception...!");

            }
        }
        else
        {
            showMessage("Error","Please Fill Blank Fields for Continue....!");
        }



    }

    public void data_fetch()
    {
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = DriverManager.getConnection(url, user, pass);
            sql_query = "select * from tlb_parents_master where sname=? and name=? and fname=?";
            PreparedStatement st = con.prepareStatement(sql_query);
            st.setString(1, edt1.getText().toString());
            st.setString(2, edt2.getText().toString());
            st.setString(3, edt3.getText().toString());
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                parents_id=rs.getInt(1)+"";
            }
            else
            {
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
            finish();
            System.exit(0);
        }

        return super.onOptionsItemSelected(item);
    }
}
