/*
 * Shows an editable list of title entries in a RecyclerView, built by merging saved titles with
 * default titles and then dropping any key listed in an asset file. init binds the views, reads
 * settings and company details, and starts FetchTitlesTask on the serial executor. That task
 * rebuilds the shared titles list off the UI thread. Its onPostExecute uses the string it was
 * started with to choose between building the adapter, refreshing it, or refreshing it and
 * scrolling to an edited name. Tapping a tile opens SubEditTitleActivity, and a "yes" result
 * reruns the fetch with the returned name; ApplyTitlesTask copies titles to the other companies,
 * and ResetTitlesTask restores defaults and then fetches with "updateData".
 */
package com.evdedor.Titles;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.adapter.TilesListAdapter;

import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.EditTitleDetails;
import app.detail.ItemListLoader;

import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;

import androidx.appcompat.content.res.AppCompatResources;

import constants.AppConstants;
import database.DatabaseHelper2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GartaLinActivity extends StatusBarActivity {
	/**
	 * Reassigned by FetchTitlesTask and ApplyTitlesTask on background threads, and read on the UI
	 * thread when the adapter is built or refreshed.
	 */
	ArrayList<EditTitleDetails> titles;
	/**
	 * Keys read from GartaLin/Unused.json; each fetch removes every title whose key appears here.
	 */
	ArrayList<String> unusedKeys;
	Menu optionsMenu;
	ActionBar actionBar;
	SharedPreferences prefs = null;
	SwipeRefreshLayout refreshLayout;
	TilesListAdapter titlesAdapter;
	RecyclerView recyclerView;
	AppUtils appHelper;
	CompanyDetailLoader titleRepository;
	/**
	 * Company details for "ALL"; their count is passed to the adapter, and a count above one
	 * re-enables the apply-to-all button after ApplyTitlesTask.
	 */
	ArrayList<CompanyInfo> languages;
	ItemListLoader titleLoader;
	/**
	 * Comma-separated default settings; init reads index 2, so the settings string needs at least
	 * three parts or init throws.
	 */
	private String[] configParts= new String[]{};
	private String selectedTitle = "";
	private boolean updated = false;
	public SearchView searchView;
	public void collapseSearchView() {
		AppUtils.hideKeyboard(GartaLinActivity.this);
	}
	/**
	 * Reads the whole asset with one read into a buffer sized by available(), then decodes it as
	 * UTF-8; on any exception it returns "", which makes the JSONObject parse in the fetch throw
	 * into that task's outer catch.
	 */
	public String readAssetText(String path) {
		String fileText = "";
		try {
			InputStream inputStream = getAssets().open(path);
			//size of file, in bytes
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			//read bytes into buffer
			inputStream.read(buffer);
			inputStream.close();
			fileText = new String(buffer, "UTF-8");
		} catch (Exception e) {}
		return fileText;
	}
	/**
	 * Must run after setContentView because it looks views up by id; it ends by starting a fetch
	 * with "", which is the mode that creates the adapter.
	 */
	public void init() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
		actionBar.setTitle(prefs.getString("GartaLinKey", "Edit Titles"));
		// ----- App Common Use Function Access Through Object -----
		appHelper = new AppUtils(GartaLinActivity.this);
		// ----- Recyclerview Object Bind & View Access Using Id -----
		recyclerView = findViewById(R.id.recyclerGartaLin);
		recyclerView.setNestedScrollingEnabled(false);
		// ----- SwipeRefreshLayout Object Bind & View Access Using Id -----
		refreshLayout = findViewById(R.id.gartaLinRefreshLayout);
		String defaultSettings = AppUtils.getDefaultSettings();
		configParts = defaultSettings.split(",");
		// The third setting is stamped onto every default title the fetch creates.
		selectedTitle = configParts[2];
		//RecyclerView Layout Manager Set
		LinearLayoutManager layoutManager = new LinearLayoutManager(GartaLinActivity.this, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		titles = new ArrayList<>();
		unusedKeys = new ArrayList<>();
		titleRepository = new CompanyDetailLoader();
		// Loaded on the UI thread before the first fetch starts, because that fetch's
		// onPostExecute reads languages.size().
		languages = titleRepository.loadCompanyDetail(this, "","ALL");
		new FetchTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With sync on and a network available, a sync runs instead; otherwise a "" fetch
				// rebuilds the adapter and stops the refresh indicator.
				if(prefs.getBoolean("sync_status", false) && AppUtils.isNetworkAvailable(GartaLinActivity.this)){
					AppUtils.startSync(GartaLinActivity.this);
				}else{
					new FetchTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On tablets the window is dimmed behind and shrunk by a third in each direction so it
		// shows as a popup.
		if (AppUtils.isTablet(this)) {

			//	================   for make popup   =======================
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int height = dm.heightPixels;
			int width = dm.widthPixels;
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			// Example: a 1200x1920 screen gives height 1920 - 640 = 1280 and width 1200 - 400 =
			// 800.
			params.height = height - (height / 3);
			params.width = width - (width / 3);
			getWindow().setAttributes(params);
			getWindow().setLayout(params.width, params.height);
			//	================   for make popup   =======================
		}
		setContentView(R.layout.activity_edit_titles);
		init();
	}
	
	@SuppressLint("RestrictedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared main menu is inflated; only reload and search are made visible here.
		getMenuInflater().inflate(R.menu.main, menu);
		optionsMenu = menu;
		menu.findItem(R.id.action_reload).setVisible(true);
		menu.findItem(R.id.action_search).setVisible(true);
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setQueryHint(prefs.getString("Searchkey", "Search"));
		// No extract UI keeps the full-screen landscape editor from opening, and the key shows a
		// search action.
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		TextView searchTextView = searchView.findViewById(R.id.search_src_text);
		// A light theme gets gray hint, black text and dark icons; any other theme gets white text
		// and icons.
		if(prefs.getString("themeSelectedColor", "").equals(AppUtils.lightThemeColor)){
			searchTextView.setHintTextColor(getResources().getColor(R.color.gray));
			searchTextView.setTextColor(getResources().getColor(android.R.color.black));
			ImageView searchCloseIcon = searchView.findViewById(R.id.search_button);
			searchCloseIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_search));
			ImageView CloseIcon = searchView.findViewById(R.id.search_close_btn);
			CloseIcon.setColorFilter(getResources().getColor(R.color.black));
		}else{
			searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.white_fab));
			searchTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
			ImageView CloseIcon = searchView.findViewById(R.id.search_close_btn);
			CloseIcon.setColorFilter(getResources().getColor(R.color.white));
			ImageView SearchIcon = searchView.findViewById(R.id.search_button);
			SearchIcon.setColorFilter(getResources().getColor(R.color.white));
		}

		SearchView.OnQueryTextListener querytextlistener = new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Each query change filters the adapter once the first fetch has built it.
				if (titlesAdapter != null) {
					titlesAdapter.getFilter().filter(newText);
				}
				return true;
			}
			
			// Submitting only hides the keyboard; filtering has already been applied on each text
			// change.
			@Override
			public boolean onQueryTextSubmit(String query) {
				collapseSearchView();
				return true;
			}
		};
		searchView.setOnQueryTextListener(querytextlistener);
		// On the light theme the reload and search icons are tinted black and the up arrow is
		// swapped.
		if(prefs.getString("themeSelectedColor", "").equals(AppUtils.lightThemeColor)){
			ColorStateList color = AppCompatResources.getColorStateList(GartaLinActivity.this, R.color.black);
			MenuItemCompat.setIconTintList(menu.findItem(R.id.action_reload), color);
			MenuItemCompat.setIconTintList(menu.findItem(R.id.action_search), color);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * The single String parameter is a mode that doInBackground passes back unchanged: "" builds
	 * the adapter, "updateData" sorts and replaces the tiles, and any other value is taken as an
	 * edited title name to scroll to. Every start shown here uses SERIAL_EXECUTOR, so fetches
	 * never overlap one another.
	 */
	class FetchTitlesTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				// Each default entry carries a "Key" plus one text field per language code, looked
				// up by the "selected_language" preference (default "en").
				JSONArray titleLists = appHelper.getDefaultTitles(GartaLinActivity.this);
				titleLoader = new ItemListLoader();
				titles = titleLoader.loadItems(GartaLinActivity.this);
		
				// With nothing saved, every default entry is added with both name and user name
				// set to its text in the selected language.
				if (titles.size() == 0){
					//No saved titles available
					//load default titles
					try
					{
						for (int i = 0; i < titleLists.length(); i++)
						{
							JSONObject title = titleLists.getJSONObject(i);
							// Arguments: key, name, user name (same text as name), company id
							// defaulting to "1", and selectedTitle.
							titles.add(new EditTitleDetails(title.getString("Key"), 
									title.getString(prefs.getString("selected_language", "en")), 
									title.getString(prefs.getString("selected_language", "en")), 
									prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), selectedTitle));
						}
						}
					catch (JSONException e) {
						e.printStackTrace();
					}   
				}
				else	
				{
					// Saved keys are collected so that defaults only fill gaps; for example, saved
					// A and B with defaults A, B and C adds only C.
					List<String> usedKeys = new ArrayList<String>();
					for (int i = 0; i < titles.size(); i++){
						usedKeys.add(titles.get(i).getKey());
					}
					
					//Add default titles missing from the saved list
					for (int i = 0; i < titleLists.length(); i++){
						JSONObject title = titleLists.getJSONObject(i);

						if (!usedKeys.contains(title.getString("Key"))){
							titles.add(new EditTitleDetails(title.getString("Key"),
									title.getString(prefs.getString("selected_language", "en")),
									title.getString(prefs.getString("selected_language", "en")),
									prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), selectedTitle));
						}
					}
				}

				//Load list of currently unused keys from assets
				unusedKeys.clear();
				// The asset must be an object holding an "unused" array of objects that each have
				// a "Key".
				JSONObject unusedTiles = new JSONObject(readAssetText("GartaLin/Unused.json"));

				JSONArray unusedJsonArray = unusedTiles.getJSONArray("unused");
				for (int i = 0; i < unusedJsonArray.length(); i++){
					JSONObject title = unusedJsonArray.getJSONObject(i);
					unusedKeys.add(title.getString("Key"));
				}
				//Create empty list of unused translations (and then remove from titles list)
				List<EditTitleDetails> remove = new ArrayList<EditTitleDetails>();
				// Matches are collected first and removed after the loop, so the indexed loop
				// never walks a list that is shrinking.
				for (int i = 0; i < titles.size(); i++){
					if (unusedKeys.contains(titles.get(i).getKey())){
						remove.add(titles.get(i));
					}
				}
				
				titles.removeAll(remove);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			// The mode comes back even when the work above threw, so onPostExecute still takes its
			// branch with whatever list was built.
			return params[0];
		}
		
		@Override
		protected void onPostExecute(String strings) {
			super.onPostExecute(strings);

			// First-load mode: stop the refresh indicator, build a new adapter over titles, and
			// wire the tile and apply-to-all callbacks.
			if (strings.equalsIgnoreCase("")){
				refreshLayout.setRefreshing(false);
				titlesAdapter = new TilesListAdapter(GartaLinActivity.this, languages.size(), titles, new TilesListAdapter.TilesListener() {
					@Override
					public void onTileClicked(final ArrayList<EditTitleDetails> titles, final int position) {
						// The sub screen receives the tapped tile's name, user name and key.
						Intent intent = new Intent(GartaLinActivity.this, SubEditTitleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("NAME", titles.get(position).name);
						bundle.putString("USERNAME", titles.get(position).userName);
						bundle.putString("KEY", titles.get(position).getKey());
						intent.putExtras(bundle);
						new ActivityResultHelper(GartaLinActivity.this).launch(1, intent, new ActivityResultCallback() {
							@Override
							public void onActivityResult(int requestCode, Intent data) {
								if (data != null){
									// Only a "yes" in the "updated" extra triggers a reload, and
									// the returned "name" becomes the mode so the list scrolls to
									// that entry.
									if (data.getStringExtra("updated").equalsIgnoreCase("yes")){
										updated = true;
										new FetchTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data.getStringExtra("name"));
									}
								}
							}
						});
					}

					@Override
					public void onApplyToAllClicked() {
						// Apply runs on the thread pool rather than the serial executor that
						// fetches use, so it is not queued behind them.
						new ApplyTitlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
				recyclerView.setAdapter(titlesAdapter);
				actionBar.setTitle(prefs.getString("GartaLinKey", "Edit Titles"));

			} else if (strings.equalsIgnoreCase("updateData"))
			{
				Collections.sort(titles, new Comparator<EditTitleDetails>() {
					public int compare(EditTitleDetails v1, EditTitleDetails v2) {
						return v1.name.toString().compareToIgnoreCase(v2.name.toString());
					}
				});
				titlesAdapter.replaceTiles(titles);
			} else {
				// Any other mode is an edited name: sort, clear the filter and the search box,
				// refresh, then scroll to that name's row.
				Collections.sort(titles, new Comparator<EditTitleDetails>() {
					public int compare(EditTitleDetails v1, EditTitleDetails v2) {
						return v1.name.toString().compareToIgnoreCase(v2.name.toString());
					}
				});

				titlesAdapter.replaceTiles(titles);
				titlesAdapter.getFilter().filter("");
				if (searchView != null) {
					searchView.setQuery("", false);
					searchView.setIconified(true);
					searchView.clearFocus();
				}

				titlesAdapter.notifyDataSetChanged();

				// The first case-insensitive name match wins; with sorted names [Alpha, Beta] and
				// mode "beta", pos becomes 1.
				int pos = -1;
				for (int i = 0; i < titles.size(); i++){
					if (titles.get(i).name.equalsIgnoreCase(strings))
					{
						pos = i;
						break;
					}
				}

				recyclerView.getLayoutManager().scrollToPosition(pos);
				AppUtils.onTitlesUpdated(GartaLinActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Copies the current company's titles in the selected language into every other company,
	 * updating rows that exist and inserting those that don't.
	 */
	class ApplyTitlesTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			DatabaseHelper2 dbm = new DatabaseHelper2(GartaLinActivity.this);
			dbm.open();
			try
			{
				// The shared list is replaced by a fresh load from the loader, not by the merged
				// and filtered list on screen.
				titles = titleLoader.loadItems(GartaLinActivity.this);
				for (int j = 0; j < languages.size(); j++)
				{
					// The current company is the source, so it is skipped as a target.
					if (!languages.get(j).getCompanyId().equals(prefs.getString(AppConstants.COMPANY_ID_KEY, "1")))
					{
						for (int k = 0; k < titles.size(); k++)
						{
							// Only titles with a non-empty company id and the selected language
							// are copied.
							if (!titles.get(k).companyId.equalsIgnoreCase("")
									&& titles.get(k).language.equalsIgnoreCase(prefs.getString("selected_language", "en")))
							{
								if (dbm.titleExists(titles.get(k).getKey(), prefs.getString("selected_language", "en"), languages.get(j).getCompanyId()))
								{
									dbm.updateTitle(titles.get(k).name, titles.get(k).userName, titles.get(k).getKey(),
											languages.get(j).getCompanyId());
								} else {
									 // New rows take the current user id from preferences, empty
									 // strings, false, AppConstants.TITLE_STATUS, and zero for
									 // both longs.
									 dbm.insertTitle(titles.get(k).getKey(),
											titles.get(k).name, titles.get(k).userName, prefs.getString("current_user_id", ""), prefs.getString("selected_language", "en"), "", "",
											false, AppConstants.TITLE_STATUS, languages.get(j).getCompanyId(), 0L, 0L);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Reached even when the loop throws, because the catch above absorbs the exception.
			dbm.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while it is showing and the activity is not finishing.
			if (progressDialog != null && progressDialog.isShowing()) {
				if (!GartaLinActivity.this.isFinishing()){
					progressDialog.dismiss();
	 			}
			}
			// With more than one company, the apply-to-all button in the view holder at the last
			// adapter position is re-enabled.
			if (languages.size() > 1)
				recyclerView.findViewHolderForAdapterPosition(titlesAdapter.getItemCount() - 1).itemView.findViewById(R.id.btnApplyToAll).setEnabled(true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog stays up until onPostExecute.
			progressDialog = new ProgressDialog(GartaLinActivity.this);
			progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."));
			progressDialog.setCancelable(false);
			progressDialog.show();
			AppUtils.styleProgressDialog(GartaLinActivity.this, progressDialog);
		}
	}

	/**
	 * Restores defaults by writing each default key's text in the selected language into
	 * preferences, resetting database titles for the current language and company, and then
	 * fetching in "updateData" mode.
	 */
	class ResetTitlesTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		SharedPreferences.Editor prefsEditor;

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				JSONArray titleLists = appHelper.getDefaultTitles(GartaLinActivity.this);
				for (int i = 0; i < titleLists.length(); i++)
				{
					JSONObject title = titleLists.getJSONObject(i);
					// The editor was created in onPreExecute on the UI thread and is only written
					// here.
					prefsEditor.putString(title.getString("Key"), title.getString(prefs.getString("selected_language", "en")));
				}
				// commit writes synchronously, which is acceptable on this background thread.
				prefsEditor.commit();

				DatabaseHelper2 dbm = new DatabaseHelper2(GartaLinActivity.this);
				dbm.open();
				dbm.resetTitles(prefs.getString("selected_language", "en"), prefs.getString(AppConstants.COMPANY_ID_KEY, "1"));
				dbm.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				if (!GartaLinActivity.this.isFinishing()){
					progressDialog.dismiss();
				}
			}
			// Queued on the serial executor, so it runs after any fetch already in progress.
			new FetchTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "updateData");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prefsEditor = prefs.edit();
			progressDialog = new ProgressDialog(GartaLinActivity.this);
			progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."));
			progressDialog.setCancelable(false);
			progressDialog.show();
			AppUtils.styleProgressDialog(GartaLinActivity.this, progressDialog);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
			//Previous page
	    	onBackPressed();
	    	break;

		case R.id.action_reload:
			// Reset only runs when the user confirms; the negative button just cancels the dialog.
			appHelper.showAlertDialog(GartaLinActivity.this, prefs.getString("AlertKey", "Alert"), prefs.getString("ResetTitleKey", "Do you want to reset all titles to default?"), prefs.getString("YesKey", "Yes"),
					prefs.getString("NoKey", "No"), false, true, "no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					new ResetTitlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}, null, true);
			break;
		}
	    return super.onOptionsItemSelected(item);
	}
	
}
