/*
 * Shows one row of tlb_parents_master, chosen by the "selected" extra, in twelve TextViews. A
 * button opens DetailsChildActivity with that parent's id to list the children. onCreate wires the
 * button before data_connection runs. The id the button passes is set only when the lookup finds a
 * row, so after a miss it passes the empty string and the children list stays empty.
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
import android.widget.Button;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

@SuppressLint("NewApi")
public class DetailsParentsViewActivity extends ActionBarActivity {

	private static final String url=BuildConfig.DB_URL;
	private static final String user=BuildConfig.DB_USER;
	private static final String pass=BuildConfig.DB_PASSWORD;
	
	TextView tv_id,tv_name,tv_gender,tv_occupation,tv_address,tv_city,tv_taluka,tv_district,tv_pincode,tv_contact,tv_email,tv_tdate;
	Button btViewChild;
	/**
	 * selected_id is the id as received in the intent; parents_id is the id as read back from the
	 * found row.
	 */
	String sql_query="",selected_id="",parents_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_parents_view);
		
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
	    Bundle b=getIntent().getExtras();
	    selected_id=b.getString("selected");
	    
	    tv_id=(TextView)findViewById(R.id.text_id_1);
	    tv_name=(TextView)findViewById(R.id.text_name_1);
	    tv_gender=(TextView)findViewById(R.id.text_gender_1);
	    tv_occupation=(TextView)findViewById(R.id.text_occupation_1);
	    tv_address=(TextView)findViewById(R.id.text_address_1);
	    tv_city=(TextView)findViewById(R.id.text_city_1);
	    tv_taluka=(TextView)findViewById(R.id.text_taluka_1);
	    tv_district=(TextView)findViewById(R.id.text_district_1);
	    tv_pincode=(TextView)findViewById(R.id.text_pincode_1);
	    tv_contact=(TextView)findViewById(R.id.text_contact_1);
	    tv_email=(TextView)findViewById(R.id.text_email_1);
	    tv_tdate=(TextView)findViewById(R.id.text_tdate_1);
	    
	    btViewChild=(Button)findViewById(R.id.btviewchaild);
	    
	    btViewChild.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), DetailsChildActivity.class);
				intent.putExtra("selected", parents_id);
				startActivity(intent);
			}
		});
	    
	    // Runs after all views are bound, because data_connection writes into them.
	    data_connection();
	}

	
	
	public void data_connection()
	{
		
			try
			{
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
				Connection con=DriverManager.getConnection(url,user,pass);
				
				sql_query="select * from tlb_parents_master where id=?";
				PreparedStatement st=con.prepareStatement(sql_query);
				st.setString(1, selected_id);
				ResultSet rs=st.executeQuery();
				if(rs.next())
				{
					// Every value gets a ": " prefix; a SQL NULL read by getString is concatenated
					// as the text "null".
					tv_id.setText(": "+rs.getInt(1));
					parents_id=rs.getInt(1)+"";
					// Columns 2 to 4 are joined with spaces as the name; columns 5 to 14 fill the
					// remaining fields in order.
					tv_name.setText(": "+rs.getString(2)+" "+rs.getString(3)+" "+rs.getString(4));
					tv_gender.setText(": "+rs.getString(5));
					tv_occupation.setText(": "+rs.getString(6));
					tv_address.setText(": "+rs.getString(7));
					tv_city.setText(": "+rs.getString(8));
					tv_taluka.setText(": "+rs.getString(9));
					tv_district.setText(": "+rs.getString(10));
					tv_pincode.setText(": "+rs.getString(11));
					tv_contact.setText(": "+rs.getString(12));
					tv_email.setText(": "+rs.getString(13));
					tv_tdate.setText(": "+rs.getString(14));
				}
				else
				{
					// On a miss the views keep their layout text and parents_id stays empty.
					showMessage("Error", "No Record Found...!");
				}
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
		getMenuInflater().inflate(R.menu.details_parents_view, menu);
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
