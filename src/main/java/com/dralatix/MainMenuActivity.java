/*
 * Home screen shown after login: it reads the locally saved user row from spendb to greet the
 * user, and it wires seven image buttons to other activities. fetch_username runs once in
 * onCreate, so the greeting reflects whatever row LoginActivity left in the local table at that
 * moment. Logout clears that table through delete_local_data before returning to LoginActivity and
 * finishing itself, so the next screen that reads spendb finds no user. Nothing here touches the
 * remote database.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

@SuppressLint("NewApi")
public class MainMenuActivity extends ActionBarActivity {

    TextView tvUser;
    ImageButton imgHome,imgRegistration,imgSearch,imgInformation,imgSetting,imgHelp,imgLogout;
    /**
     * Stays empty when no local user row exists; in that case the label keeps whatever text the
     * layout gave it.
     */
    String greeting="";
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // The home button uses the id btimglogin, resolved within activity_main_menu like every
        // other id here.
        imgHome=(ImageButton) findViewById(R.id.btimglogin);
        imgRegistration=(ImageButton) findViewById(R.id.btimgregistration);
        imgSearch=(ImageButton) findViewById(R.id.btimgsearch);
        imgInformation=(ImageButton) findViewById(R.id.btimginformation);
        imgSetting=(ImageButton) findViewById(R.id.btimgseatting);
        imgHelp=(ImageButton) findViewById(R.id.btimghelp);
        imgLogout=(ImageButton) findViewById(R.id.btimglogout);

        tvUser=(TextView) findViewById(R.id.textUser_id);

        fetch_username();


        imgHome.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
            }
        });
        // The button held in imgRegistration opens InformationTabActivity.
        imgRegistration.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), InformationTabActivity.class);
                startActivity(intent);
            }
        });
        imgSearch.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        imgInformation.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The button held in imgInformation opens InformationDataActivity.
                Intent intent=new Intent(getApplicationContext(), InformationDataActivity.class);
                startActivity(intent);
            }
        });
        imgSetting.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        imgHelp.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        imgLogout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Clearing the local copy first means this screen and ParentsDetailsActivity see
                // an empty table until the next successful login. finish drops this menu from the
                // back stack, so Back from the login screen does not return here.
                delete_local_data();
                Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Opens spendb, makes sure the table exists, and reads the first row of a table that login
     * keeps to a single row.
     */
    public void fetch_username()
    {
        try
        {
            db = openOrCreateDatabase("spendb", MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration(id INTEGER PRIMARY KEY AUTOINCREMENT,sname VARCHAR,name VARCHAR,fname VARCHAR,email_id VARCHAR,contact_no VARCHAR,division VARCHAR,username VARCHAR,password VARCHAR,t_date VARCHAR);");
            Cursor cursor = db.rawQuery("SELECT * FROM tlb_admission_registration", null);
            // A count of zero means no local user, for example after logout or when the local
            // write at login failed; the label is then left untouched.
            if (cursor.getCount() == 0) {
                greeting = "";
            }
            else {
                cursor.moveToFirst();
                // Column index 2 is name (0 is id, 1 is sname), so a stored name N displays as
                // "Hi...N".
                greeting = "Hi..." + cursor.getString(2);
                tvUser.setText(greeting);
            }
            cursor.close();
            db.close();

        }
        catch (Exception e) {
            // Any SQLite failure ends up here and shows the same text used for server errors.
            showMessage("Error", "Server not found exception...!");
        }


    }

    /**
     * Same steps as the login screen's copy: create the table if absent, then delete every row.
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

    /**
     * Cancelable dialog with no buttons; it returns without waiting for the user.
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
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Ends the process after closing the activity, so the return below is skipped for this
            // item.
            finish();
            System.exit(0);
        }

        return super.onOptionsItemSelected(item);
    }
}
