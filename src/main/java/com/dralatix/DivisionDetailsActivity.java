/*
 * Sets the screen's background image from the "div_name" extra, mapping each of six known keys to
 * one drawable. The checks are separate ifs, but because the keys differ, at most one of them
 * matches. Any other value leaves the layout's own background.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class DivisionDetailsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_division_details);
		
		// The extra is required: if div_name is absent, getString returns null and the first
		// equals call throws a NullPointerException.
		Bundle bundle=getIntent().getExtras();
		String div_name=bundle.getString("div_name");
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.division_id);
		
		if(div_name.equals("college"))
		{
			ll.setBackgroundResource(R.drawable.detailscollege);
		}
		if(div_name.equals("spsschool"))
		{
			ll.setBackgroundResource(R.drawable.detailsschool);
		}
		if(div_name.equals("snsschool"))
		{
			ll.setBackgroundResource(R.drawable.detailssns);
		}
		if(div_name.equals("vnsschool"))
		{
			ll.setBackgroundResource(R.drawable.detailsvns);
		}
		if(div_name.equals("spshostel"))
		{
			ll.setBackgroundResource(R.drawable.detailshostel);
		}
		if(div_name.equals("adventure"))
		{
			ll.setBackgroundResource(R.drawable.detailsadventure);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.division_details, menu);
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
