/*
 * Registers a person on a remote SQL Server table through the jTDS JDBC driver and mirrors the row
 * into a local SQLite table with the same columns. onCreate opens the local database, records the
 * time and wires the submit button to data_connection. data_connection rejects blank fields and
 * rejects a name triple that is already stored, then inserts the row. showMessage reports every
 * outcome, and on success the screen hands over to MainMenuActivity.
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
import android.widget.Spinner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class RegistrationActivity extends ActionBarActivity {

	/**
	 * Remote connection settings come from the build configuration and are shared by every
	 * instance.
	 */
	private static final String user=BuildConfig.DB_USER;
	private static final String pass = BuildConfig.DB_PASSWORD;
	private static final String url = BuildConfig.DB_URL;
	
	/**
	 * Opened once in onCreate and reused by every submit; if opening fails it stays null, so the
	 * later local insert throws into data_connection's catch.
	 */
	SQLiteDatabase db;
	
	ImageButton imgSubmit;
	EditText edt_name,edt_sname,edt_fname,edt_email,edt_contact;
	Spinner spDivision;
	
	String sql_query="";
	/**
	 * Set once when the screen is created, not at submit, so every attempt from one screen records
	 * the same time.
	 */
	String t_date="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		// Allows the database calls below to run on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		
		edt_sname= (EditText) findViewById(R.id.login_username);
		edt_name= (EditText) findViewById(R.id.login_password);
		edt_fname= (EditText) findViewById(R.id.editFatherName);
		edt_email= (EditText) findViewById(R.id.editEmailID);
		edt_contact= (EditText) findViewById(R.id.editPhNo);
		spDivision= (Spinner) findViewById(R.id.spinnerDivision);
		
		
		Calendar c = Calendar.getInstance();
		// Day-month-year followed by 24-hour time, stored as plain text.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		t_date = df.format(c.getTime());
		
		try {
			db=openOrCreateDatabase("spendb", MODE_PRIVATE, null);
			// The columns match the remote table, so data_connection can reuse its insert
			// statement and bound values unchanged for the local copy.
			db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration(id INTEGER PRIMARY KEY AUTOINCREMENT,sname VARCHAR,name VARCHAR,fname VARCHAR,email_id VARCHAR,contact_no VARCHAR,division VARCHAR,username VARCHAR,password VARCHAR,t_date VARCHAR);");
		}catch (Exception e) {
			showMessage("Error", "Server not found exception...!");
		}
		imgSubmit= (ImageButton) findViewById(R.id.btimglogin);
		imgSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				data_connection();
				
			}
		});
	}

	
	public void data_connection(){
		
		// Blank checks use trimmed text, but the untrimmed text is bound below. A name typed with
		// a leading space passes here, yet it does not match the same name stored without the
		// space.
		if(edt_sname.getText().toString().trim().length()==0|| edt_name.getText().toString().trim().length()==0 || edt_fname.getText().toString().trim().length()==0|| edt_email.getText().toString().trim().length()==0 || edt_contact.getText().toString().trim().length()==0)
		{
			showMessage("Error", "Please Fill Blank Fields for Continue....!");
		}
		else{
			try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
				Connection con=DriverManager.getConnection(url,user,pass);
				sql_query="select * from tlb_admission_registration where sname=? and name=? and fname=?";
				PreparedStatement st=con.prepareStatement(sql_query);
				st.setString(1, edt_sname.getText().toString());
				st.setString(2, edt_name.getText().toString());
				st.setString(3, edt_fname.getText().toString());
				ResultSet rs=st.executeQuery();
				// Any row with the same three name values counts as a duplicate; email, contact
				// and division play no part.
				if(rs.next())
				{
					showMessage("Error", "Duplicate Entery Found...!");
					con.close();
				}
				else
				{
					sql_query="insert into tlb_admission_registration(sname,name,fname,email_id,contact_no,division,username,password,t_date)values(?,?,?,?,?,?,?,?,?)";
					// The contact number doubles as the initial password
					String[] values={edt_sname.getText().toString(),edt_name.getText().toString(),edt_fname.getText().toString(),edt_email.getText().toString(),edt_contact.getText().toString(),spDivision.getSelectedItem().toString(),edt_sname.getText().toString(),edt_contact.getText().toString(),t_date};
					PreparedStatement insert=con.prepareStatement(sql_query);
					// JDBC parameters are numbered from 1, hence i+1.
					for(int i=0;i<values.length;i++)
					{
						insert.setString(i+1, values[i]);
					}
					int rowCount=insert.executeUpdate();
					// The local copy keeps no password
					values[7]=null;
					// Runs whatever rowCount is; a failure here shows the same server message as a
					// remote failure.
					db.execSQL(sql_query, values);
					
					if(rowCount>0)
					{
						showMessage("Register", "Registration successfully done...! Your Password will be send on your number soon");
						Intent intent=new Intent(getApplication(),MainMenuActivity.class);
						startActivity(intent);
						// Runs right after showMessage returns, because the dialog does not wait
						// for the user.
						finish();
					}
					else
					{
						showMessage("Error", "Registration is not done...!");
					}
					insert.close();
					st.close();
					con.close();
					
				}
			} catch (Exception e) {
				showMessage("Error", "Server not found exception...!");
			}
		}
		
	}
	
	public void showMessage(String title,String message)
	{
		// show() returns at once, so callers carry on without waiting for the dialog to be closed.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item finishes this screen and then ends the whole process.
			finish();
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}
}
