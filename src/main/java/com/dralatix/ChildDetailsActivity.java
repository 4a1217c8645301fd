/*
 * Looks up a parent row in tlb_parents_master by the id typed into the field and, when it exists,
 * opens ChildDataActivity with that parent's id and surname so a child can be registered under it.
 * The click handler runs data_connection first and then decides only from parents_id.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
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

@SuppressLint("NewApi")
public class ChildDetailsActivity extends ActionBarActivity {

	private static final String url=BuildConfig.DB_URL;
	private static final String user=BuildConfig.DB_USER;
	private static final String pass=BuildConfig.DB_PASSWORD;
	
	EditText edtParentsId;
	ImageButton imgSubmit;
	/**
	 * parents_id is the only signal passed from data_connection to the click handler;
	 * parents_sname keeps its value from the last successful lookup.
	 */
	String sql_query="",parents_sname="",parents_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_details);
		
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		edtParentsId=(EditText)findViewById(R.id.editParentsID);
		imgSubmit=(ImageButton)findViewById(R.id.imgChildSubmit);
		
		imgSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data_connection();
				
				// This relies on data_connection running synchronously and finishing before the
				// check.
				if(parents_id.length()>0)
				{
					Intent child=new Intent(getApplication(),ChildDataActivity.class);
					child.putExtra("sname", parents_sname);
					child.putExtra("p_id", parents_id);
				    startActivity(child);	
				}
			}
		});
	}

	
	public void data_connection()
	{
			// Cleared first so a miss or an exception leaves it empty and the click handler does
			// not reuse an id from an earlier click.
			parents_id="";
			try
			{
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
				Connection con=DriverManager.getConnection(url,user,pass);
				
				sql_query="select * from tlb_parents_master where id=?";
				PreparedStatement st=con.prepareStatement(sql_query);
				// The field text is bound as typed, without trimming.
				st.setString(1, edtParentsId.getText().toString());
				ResultSet rs=st.executeQuery();
				if(rs.next())
				{
					// Column 1 is the id, read as an int and turned into a string; column 2 is the
					// surname passed on as "sname".
					parents_id=rs.getInt(1)+"";
					parents_sname=rs.getString(2); 
				}
				else
				{
					showMessage("Error", "No Record Found...!");
				}
				con.close();
	        }
			catch(Exception e)
			{
				// Any failure leaves parents_id empty, so no screen is opened.
				showMessage("Error", "Server not found exception...!");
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
		getMenuInflater().inflate(R.menu.child_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			finish();
			// Ends the whole process after closing this screen.
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}
}
