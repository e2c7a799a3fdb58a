/*
 * Lists the names of the recommended series held by the shared ServerManager, with an ad banner
 * pinned below the list, and opens SerieActivity for a tapped row. If the front page is already
 * loaded the list is built at once. Otherwise the activity registers itself as the front-page
 * listener, shows a blocking progress dialog and builds the list when FrontPageReceive arrives.
 * The titles and the tap handler both read recommandList, so a row position is also an index into
 * that list.
 */
package com.CalreZa.NovelReaderOld;

import Module.Serie;

import Server.FrontPageListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class RecommandListActivity extends Activity implements FrontPageListener {

	private ListView listView;
	private String[] titles;
	private ArrayAdapter<String> items;
	private ProgressDialog mDialog;

	/**
	 * The work is posted to the UI thread because it touches the dialog and the ListView.
	 */
	public void FrontPageReceive() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				CreateList();
			}
		});
	}

	/**
	 * On failure the dialog closes and a short toast appears, and no adapter is ever set.
	 */
	public void FrontPageError() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						getString(R.string.loadfail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			GoToSerieDetail(position);
		}
	};

	private void GoToSerieDetail(int position) {
		ArrayList<Serie> list;
		// The position only matches the tapped row while recommandList is the same list that
		// CreateList turned into titles.
		list = ServerManager.getInstance().recommandList;
		Intent intent = new Intent();
		intent.setClass(RecommandListActivity.this, SerieActivity.class);
		Bundle mBundle = new Bundle();
		// SerieActivity reads this "SerieUrl" extra in its onCreate to fetch the series.
		mBundle.putString("SerieUrl", list.get(position).url);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	private void CreateList() {
		ArrayList<Serie> list;
		list = ServerManager.getInstance().recommandList;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.get(i).name);
		}
		// Names are copied in list order, so three series give titles[0] to titles[2] and row
		// index equals list index.
		titles = new String[names.size()];
		names.toArray(titles);
		items = new ArrayAdapter<String>(RecommandListActivity.this,
				android.R.layout.simple_expandable_list_item_1, titles);
		listView.setAdapter(items);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// AutoTheme defaults to true. Hours 8 to 18 give the light theme, so 08:00 is light and
		// 19:00 is black, and setTheme runs before any view exists.
		if (settings.getBoolean("AutoTheme", true)) {	
			Calendar c = Calendar.getInstance();
			int time = c.get(Calendar.HOUR_OF_DAY);
			if (time < 19 && time >= 8)
				this.setTheme(android.R.style.Theme_Light);
			else
				this.setTheme(android.R.style.Theme_Black);
		}
		else {
			// ThemeChoose 1 picks black and 0 or an absent value picks light. Any other value
			// calls no setTheme.
			if (settings.getInt("ThemeChoose", 0) == 1)
				this.setTheme(android.R.style.Theme_Black);
			else if (settings.getInt("ThemeChoose", 0) == 0)
				this.setTheme(android.R.style.Theme_Light);
		}
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		// Because the dialog is not cancelable, only a front-page callback closes it.
		mDialog.setCancelable(false);
		listView = new ListView(this);
		// set listview clickable
		listView.setClickable(true);
		if (ServerManager.getInstance().frontPageStatus)
			CreateList();
		else {
			ServerManager.getInstance().getFrontPage(this);
			mDialog.show();
		}

		RelativeLayout lay = new RelativeLayout(this);
		lay.setGravity(Gravity.TOP);
		LinearLayout.LayoutParams Innerlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lay.setLayoutParams(Innerlp);
		// The 50-pixel bottom padding equals the ad's 50-pixel height, so the last rows can scroll
		// clear of the banner.
		listView.setPadding(0, 0, 0, 50);
		lay.addView(listView);

		AdManager.init(this, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", 30, false);
		AdView adView = new AdView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 50);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(lp);
		adView.setGravity(Gravity.BOTTOM);
		lay.addView(adView);

		setContentView(lay);
		listView.setOnItemClickListener(mMessageClickedHandler);
	}
}
