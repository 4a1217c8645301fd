/*
 * Takes a Parents ID typed by the user and opens DetailsParentsViewActivity with it as the
 * selected extra. That screen does the lookup and shows No Record Found for an unknown ID. The
 * action_settings menu item finishes this screen and exits the process.
 */
package com.dralatix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

@SuppressLint("NewApi")
public class SearchActivity extends ActionBarActivity {

	EditText edtParentsId;
	Button btSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// These lookups must come after setContentView, because before the layout is set
		// findViewById finds nothing.
		edtParentsId=(EditText)findViewById(R.id.editParentsID);
		btSearch=(Button)findViewById(R.id.btsearch);

		btSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(), DetailsParentsViewActivity.class);
				// The text is passed exactly as typed, so an empty or non-numeric ID goes through
				// to the next screen unchecked.
				intent.putExtra("selected", edtParentsId.getText().toString());
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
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
