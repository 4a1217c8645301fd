/*
 * Registers a child under a parent on the remote SQL Server by inserting one row into
 * tlb_child_master, using the parent id and surname passed in by the starting intent. onCreate
 * sets the entry time and the submitter name once, so every insert from this screen carries those
 * same values. The submitter name comes from the first row of a local SQLite table. The submit
 * button runs data_connection, which checks for an identical child under the same parent and
 * inserts only when none exists. Each outcome, success or failure, is reported through a
 * showMessage dialog.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
public class ChildDataActivity extends ActionBarActivity {

	private static final String url=BuildConfig.DB_URL;
	private static final String user=BuildConfig.DB_USER;
	private static final String pass=BuildConfig.DB_PASSWORD;
	
	EditText edt1,edt2,edt3;
	Spinner spi1,spi2,spi3;
	ImageButton img1;
	/**
	 * sql_query is reused for both statements; t_date, submitt_by and p_id are set once in
	 * onCreate and read by every later insert from this screen.
	 */
	String sql_query="",t_date="",submitt_by="",p_id="";
	SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_data);
		
		// Permitting everything lets the blocking JDBC calls in the click handler run on the UI
		// thread without StrictMode's network check stopping them; at Gingerbread or lower this
		// block is skipped.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		edt1=(EditText)findViewById(R.id.editSurname);
		edt2=(EditText)findViewById(R.id.editName);
		edt3=(EditText)findViewById(R.id.editFname);
		spi1=(Spinner)findViewById(R.id.spinnerGender);
		spi2=(Spinner)findViewById(R.id.spinnerAge);
		spi3=(Spinner)findViewById(R.id.spinnerStd);
		
		img1=(ImageButton)findViewById(R.id.imgChildSubmit);
		
		Calendar c=Calendar.getInstance();
		SimpleDateFormat df=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		// The pattern gives day-month-year with 24-hour time; the value is taken here and never
		// refreshed, so all submits share the time the screen opened.
		t_date=df.format(c.getTime());
		
		try
		{
			db=openOrCreateDatabase("spendb", MODE_PRIVATE, null);
			
			// The table is created if absent so the query below still works on a fresh install;
			// this screen only reads it.
			db.execSQL("CREATE TABLE IF NOT EXISTS tlb_admission_registration"
					   + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					   + "sname VARCHAR,"
					   + "name VARCHAR,"
					   + "fname VARCHAR,"
					   + "email_id VARCHAR,"
					   + "contact_no VARCHAR,"
					   + "division VARCHAR,"
					   + "username VARCHAR,"
					   + "password VARCHAR,"
					   + "t_date VARCHAR"
					   + ");");
			Cursor c1=db.rawQuery("SELECT * FROM tlb_admission_registration", null);
			// With no local rows the submitter stays the empty string, and that empty value is
			// what the insert stores.
			if(c1.getCount()==0)
			{
				submitt_by="";
			}
			else
			{
				// The first registered user is recorded as the submitter
				c1.moveToFirst();
				// Column 0 is the id, so columns 1 to 3 are sname, name and fname, joined with
				// single spaces.
				submitt_by=c1.getString(1)+" "+c1.getString(2)+" "+c1.getString(3);
			}
			c1.close();
			db.close();
		}
		catch(Exception e)
		{
			// A local database failure only shows a dialog; submitt_by keeps its previous value
			// and onCreate goes on.
			showMessage("Error", "Server not found exception...!");
		}
		// The starting intent must carry extras with sname and p_id; the surname field is
		// prefilled from them and p_id keys every query below.
		Bundle bundle=getIntent().getExtras();
		String sname=bundle.getString("sname");
		edt1.setText(sname);
		p_id=bundle.getString("p_id");
		
		
		img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data_connection();
			}
		});
	}


	
	public void data_connection()
	{
		// Each field is trimmed before the length check, so "  " counts as blank, but the values
		// sent to the server below are the untrimmed text.
		if(edt1.getText().toString().trim().length()==0||edt2.getText().toString().trim().length()==0||edt3.getText().toString().trim().length()==0)
		{
			showMessage("Error", "Please Fill Blank Fields for Continue....!");
		}
		else
		{
			try
			{
				// Loading the jTDS driver class lets DriverManager resolve the jdbc:jtds URL.
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
				Connection con=DriverManager.getConnection(url,user,pass);
				
				// The match covers all three names and the parent id, so the same names under
				// another parent are not treated as a duplicate.
				sql_query="select * from tlb_child_master where sname=? and name=? and fname=? and p_id=?";
				PreparedStatement st=con.prepareStatement(sql_query);
				st.setString(1, edt1.getText().toString());
				st.setString(2, edt2.getText().toString());
				st.setString(3, edt3.getText().toString());
				st.setString(4, p_id);
		        ResultSet rs=st.executeQuery();
		        if(rs.next())
		        {
		        	// On a duplicate only the connection is closed and nothing is inserted.
		        	showMessage("Error", "Duplicate Entery Found...!");
		        	con.close();
		        }
		        else
		        {
				// The column list order must match setString indices 1 to 9; gender, age and std
				// are stored as the spinners' displayed text.
				sql_query="insert into tlb_child_master(p_id,sname,name,fname,gender,age,std,tdate,submit_by)"
						+ "values(?,?,?,?,?,?,?,?,?)";
				PreparedStatement ins=con.prepareStatement(sql_query);
				ins.setString(1, p_id);
				ins.setString(2, edt1.getText().toString());
				ins.setString(3, edt2.getText().toString());
				ins.setString(4, edt3.getText().toString());
				ins.setString(5, spi1.getSelectedItem().toString());
				ins.setString(6, spi2.getSelectedItem().toString());
				ins.setString(7, spi3.getSelectedItem().toString());
				ins.setString(8, t_date);
				ins.setString(9, submitt_by);
				
				// executeUpdate returns the number of rows affected, so one inserted row gives 1
				// and the success message.
				if(ins.executeUpdate()>0)
				{
					showMessage("Success", "Child Registration successfully done...!");
				}
				else
				{
					showMessage("Error", "Registration is not done...!");
				}
				ins.close();
				st.close();
				con.close();
	           }
	        }
			catch(Exception e)
			{
				// Any exception, including a missing driver or an SQL error, ends here with the
				// same message.
				showMessage("Error", "Server not found exception...!");
			}
		}
	}
	
	public void showMessage(String title,String message)
	{
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setCancelable(true);
		b.setTitle(title);
		b.setMessage(message);
		b.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.child_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// System.exit after finish ends the whole process, not only this screen.
			finish();
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}
}
