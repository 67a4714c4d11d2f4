/*
 * Shows the current text of one title with the cursor at its end. On the done item it rejects
 * blank input, saves the text through saveTitle and returns RESULT_OK. The home button closes
 * without setting a result. saveTitle writes the titles table first and then the pref named by
 * KEY.
 */
package com.evdedor.Titles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import constants.AppConstants;
import database.DatabaseHelper2;

/**
 * Edits one title (extras NAME = default text, USERNAME = current text, KEY) for the selected
 * company and language. The text is saved to the titles table and to the pref of the same key,
 * and the result carries updated=yes and the edited name.
 */
public class SubEditTitleActivity extends StatusBarActivity {
	EditText titleEditText;
	SharedPreferences prefs;
	String name, key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subnew_title);
		prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
		name = extras.getString("NAME", "");
		key = extras.getString("KEY", "");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(name);
		titleEditText = findViewById(R.id.tiles_first_editText);
		// USERNAME falls back to the NAME text when absent.
		titleEditText.setText(extras.getString("USERNAME", name));
		Selection.setSelection(titleEditText.getText(), titleEditText.getText().length());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_done).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	private void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			hideKeyboard();
			finish();
		} else if (item.getItemId() == R.id.action_done) {
			String text = titleEditText.getText().toString();
			// Whitespace-only input such as "  " shows the alert and keeps the screen open, with
			// nothing saved.
			if (text.trim().equals("")) {
				new AppUtils(this).showAlertDialog(this, prefs.getString("AlertKey", "Alert"), prefs.getString("TitleNotBlankMsg", "Title cannot be blank."),
						prefs.getString("OkeyKey", "OK"), "no", false, false, "no", (dialog, id) -> dialog.cancel(), null, null, false);
				return true;
			}
			hideKeyboard();
			saveTitle(text);
			Intent data = new Intent();
			data.putExtra("updated", "yes");
			// name is the NAME extra as received, not the typed text.
			data.putExtra("name", name);
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveTitle(String text) {
		String language = prefs.getString("selected_language", "en");
		String company = prefs.getString(AppConstants.COMPANY_ID_KEY, "1");
		DatabaseHelper2 db = new DatabaseHelper2(this);
		db.open();
		try {
			// Existence is checked by key, language and company together.
			if (db.titleExists(key, language, company)) {
				db.updateTitle(name, text, key, company);
			} else {
				long now = System.currentTimeMillis();
				// A new row records the user id (empty when none is stored), the language,
				// TITLE_STATUS, and one instant for both time fields.
				db.insertTitle(key, name, text, prefs.getString("current_user_id", ""), language, "", "", false, AppConstants.TITLE_STATUS, company, now, now);
			}
		} finally {
			db.close();
		}
		// The pref is written after the database. apply updates the in-memory value at once and
		// writes to disk in the background.
		prefs.edit().putString(key, text).apply();
	}
}
