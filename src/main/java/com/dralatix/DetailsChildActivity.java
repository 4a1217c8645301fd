/*
 * Lists every row of tlb_child_master whose p_id equals the "selected" extra. For each row it
 * appends seven TextViews to the layout: id, full name, gender, age, standard, entry date and a
 * separator line. data_connection runs once from onCreate, after ll is found, because it adds to
 * that layout. When no rows match, nothing is added and no message is shown.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

@SuppressLint("NewApi")
public class DetailsChildActivity extends ActionBarActivity {

	private static final String url=BuildConfig.DB_URL;
	private static final String user=BuildConfig.DB_USER;
	private static final String pass=BuildConfig.DB_PASSWORD;
	
	LinearLayout ll;
	String sql_query="",selected_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_child);
		
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// "selected" carries the parent id that DetailsParentsViewActivity puts into the intent.
		Bundle b=getIntent().getExtras();
		selected_id=b.getString("selected");
		
		ll=(LinearLayout)findViewById(R.id.child_viewdetails_main);
		
		data_connection();
	}

	
	public void data_connection()
	{
		try
		{
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			Connection con=DriverManager.getConnection(url,user,pass);
			
			sql_query="select * from tlb_child_master where p_id=?";
			PreparedStatement st=con.prepareStatement(sql_query);
			st.setString(1, selected_id);
			ResultSet rs=st.executeQuery();
			// Columns are read by position: 1 as the id, 3 to 5 joined as the name, then 6 to 9 in
			// turn; column 2 is not shown.
			while(rs.next())
			{
				TextView tv1=new TextView(this);
				tv1.setText("ID  : "+rs.getInt(1));
			    ll.addView(tv1);
			    
			    TextView tv2=new TextView(this);
				tv2.setText("Name  : "+rs.getString(3)+" "+rs.getString(4)+" "+rs.getString(5));
			    ll.addView(tv2);
			    
			    TextView tv3=new TextView(this);
				tv3.setText("Gender  : "+rs.getString(6));
			    ll.addView(tv3);
			    
			    TextView tv4=new TextView(this);
				tv4.setText("Age  : "+rs.getString(7));
			    ll.addView(tv4);
			    
			    TextView tv5=new TextView(this);
				tv5.setText("Standard  : "+rs.getString(8));
			    ll.addView(tv5);
			    
			    TextView tv6=new TextView(this);
				tv6.setText("Entery Date  : "+rs.getString(9));
			    ll.addView(tv6);
			    TextView tv7=new TextView(this);
			    tv7.setText("===================================");
			    ll.addView(tv7);
			}
			// If an error occurs partway through, the rows already added stay on screen and the
			// error dialog is shown as well.
			con.close();
        }
		catch(Exception e)
		{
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
		getMenuInflater().inflate(R.menu.details_child, menu);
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
