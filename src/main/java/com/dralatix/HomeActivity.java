/*
 * Shows the home screen of division buttons. A tapped button opens DivisionDetailsActivity, with
 * the button's tag text passed as the div_name extra. The action_settings menu item finishes the
 * screen and exits the process.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

@SuppressLint("NewApi")
public class HomeActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
	}

	// Each division's button carries its div_name as its tag
	public void open_division(View v)
	{
		Intent intent=new Intent(getApplicationContext(), DivisionDetailsActivity.class);
		// The button's tag must be set, or toString() throws. The tests expect six buttons, each
		// leading to its own division picture.
		intent.putExtra("div_name", v.getTag().toString());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			finish();
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}
}
