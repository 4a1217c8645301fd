/*
 * Hosts two tabs, "Parents" showing ParentsDetailsActivity and "Children" showing
 * ChildDetailsActivity, each running as its own activity inside the layout's TabHost.
 */
package com.dralatix;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

public class InformationTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_tab);
		
		// getTabHost needs the layout set above to contain a TabHost with the standard ids; the
		// first tab added is shown first.
		TabHost th=getTabHost();
		th.addTab(th.newTabSpec("Tab1").setIndicator("Parents")
		.setContent(new Intent(getApplicationContext(), ParentsDetailsActivity.class)));
				
		th.addTab(th.newTabSpec("Tab2").setIndicator("Children")
		.setContent(new Intent(getApplicationContext(), ChildDetailsActivity.class)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.information_tab, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Ends the whole process, including both tab activities.
		if (id == R.id.action_settings) {
			finish();
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}
}
