/*
 * Changes a password on the remote SQL Server table, matching the row on both username and old
 * password. The click handler first requires the new and confirm fields to match, then calls
 * data_connection. data_connection rejects blank fields and runs the update. Only when a row
 * actually changes does it call delete_local_data to empty the local SQLite registration table and
 * then open LoginActivity; showMessage reports each outcome.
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

@SuppressLint("NewApi")
public class SettingActivity extends ActionBarActivity {

	private static final String user=BuildConfig.DB_USER;
	private static final String pass = BuildConfig.DB_PASSWORD;
	private static final String url = BuildConfig.DB_URL;
	
	/**
	 * Assigned only in delete_local_data, which opens it and closes it again on each call.
	 */
	SQLiteDatabase db;
	
	ImageButton btnChangePass;
	
	EditText edtUsername,edtOldPassword,edtNewPassword, edtConfirmPassword;
	
	String sql_query="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// Allows the database calls below to run on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		
		btnChangePass=(ImageButton) findViewById(R.id.imgChangePassBt);
		edtUsername=(EditText) findViewById(R.id.editChangeUsername);
		edtOldPassword=(EditText) findViewById(R.id.editChangeOldPassword);
		edtNewPassword=(EditText) findViewById(R.id.editChangeNewPassword);
		edtConfirmPassword=(EditText) findViewById(R.id.editChangeConfirmPassword);
		
		btnChangePass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This comparison runs before the blank check, so two empty password fields count
				// as equal and reach data_connection, which then reports the blanks.
				if(edtNewPassword.getText().toString().equals(edtConfirmPassword.getText().toString()))
				{
					data_connection();	
				}
				else
				{
					showMessage("Error", "Password and Confirm Password not match...!");
				}
			}
		});
	}

	public void delete_local_data(){
		
		try {
			db=openOrCreateDatabase("spendb", MODE_PRIVATE, null);
			// Creating the table first keeps the delete from failing on a device where the
			// registration screen has never run.
			db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration(id INTEGER PRIMARY KEY AUTOINCREMENT,sname VARCHAR,name VARCHAR,fname VARCHAR,email_id VARCHAR,contact_no VARCHAR,division VARCHAR,username VARCHAR,password VARCHAR,t_date VARCHAR);");
			db.execSQL("delete from tlb_admission_registration");
			db.close();
		} catch (Exception e) {
			// A local failure here shows the same server message used for remote errors.
			showMessage("Error", "Server not found exception...!");
		}

		
	}
	
	
	public void data_connection(){
		
		if(edtUsername.getText().toString().trim().length()==0|| edtOldPassword.getText().toString().trim().length()==0|| edtNewPassword.getText().toString().trim().length()==0|| edtConfirmPassword.getText().toString().trim().length()==0)
		{
			showMessage("Error", "Please Fill Blank Fields for Continue....!");
		}
		else{
			try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
				Connection con=DriverManager.getConnection(url,user,pass);
				// The old password is part of the WHERE clause, so a wrong username and a wrong
				// old password both give zero updated rows. The username is the value that
				// registration stored from edt_sname.
				sql_query="update tlb_admission_registration set password=? where username=? and password=?";
				PreparedStatement st=con.prepareStatement(sql_query);
				st.setString(1, edtNewPassword.getText().toString());
				st.setString(2, edtUsername.getText().toString());
				st.setString(3, edtOldPassword.getText().toString());
				int updatedRows=st.executeUpdate();
				
				// Several rows sharing the username and old password would all change; any
				// positive count is treated as success.
				if(updatedRows>0)
				{
					// delete_local_data catches its own errors, so a local failure adds a dialog
					// but does not stop the success message or the navigation.
					delete_local_data();
					showMessage("Success", "Password Change successfully...!");
					Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
					// This screen is not finished here, so it stays beneath LoginActivity on the
					// back stack.
					startActivity(intent);
					
				}
				else
				{
					showMessage("Error", "Password is not changed...!");
				}					
					st.close();
					con.close();
				
			} catch (Exception e) {
				showMessage("Error", "Server not found exception...!");
			}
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
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// Finishes this screen and then ends the whole process.
			finish();
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}
}
