/*
 * Edits one title string and stores it in the "MI_Pref" preferences. onCreate reads the "FRST"
 * extra as both the action bar title and the preference key, and "SECND" as the starting text.
 * Done saves non-empty text under that key and finishes; empty text shows an alert instead.
 */
package com.evdedor.Titles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.detail.AppUtils;

public class SUBNewTitleActivity extends StatusBarActivity  {
	EditText titleEditText;
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor;
	ActionBar actionBar;
	String title;
	String[] editTileNames;
	AppUtils appHelper;
	Bundle extras = new Bundle();
	/**
	 * Needs extras and title set first, which onCreate does before calling it; it fills the field,
	 * forces the keyboard open and puts the cursor after the prefilled text.
	 */
	private void init(){
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		editTileNames = getResources().getStringArray(R.array.Edit_tiles_Array);
		actionBar.setTitle(title);
		titleEditText = findViewById(R.id.tiles_first_editText);
		titleEditText.setText(extras.getString("SECND"));
		// To Show KeyBoard
		showKeyboard();
		int stringlength = titleEditText.getText().length();
		// Putting the cursor at the text's length lets the user append to or delete from the end
		// straight away.
		Selection.setSelection(titleEditText.getText(),stringlength);
	}
	public void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(titleEditText.getWindowToken(),0);
	}
	// To Show KeyBoard
	public void showKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which hideKeyboard
		// does before the screen closes.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.SHOW_IMPLICIT);
	}
	public void closeScreen() {
		try {
			finish();

		} catch (Exception e) {
			Log.e("Error :", "pressHome()-->" + e.toString());
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subnew_title);
		this.extras = getIntent().getExtras();
		this.title = this.extras.getString("FRST");
		appHelper = new AppUtils(SUBNewTitleActivity.this);
		init();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		menu.findItem(R.id.action_done).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			hideKeyboard();
		// Previous page
			closeScreen();
		} else if (itemId == R.id.action_done) {

			// Only a zero-length field is refused, so text made only of spaces is saved.
			if (!titleEditText.getText().toString().equals("")) {
				hideKeyboard();
				prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
				prefsEditor = prefs.edit();

				// The key is the "FRST" extra, so the saved text overwrites whatever preference
				// that title key held.
				prefsEditor.putString(this.title, this.titleEditText.getText().toString());
				// commit writes synchronously, so the value is stored before finish returns to the
				// list.
				prefsEditor.commit();

				closeScreen();

			} else {
				prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
				appHelper.showAlertDialog(SUBNewTitleActivity.this, prefs.getString("AlertKey", "Alert"), prefs.getString("TitleNotBlankMsg", "Title cannot be blank."),
						prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}, null, null, false);
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
