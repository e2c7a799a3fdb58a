/*
 * Shows the names of the series in the shared ServerManager's topList, with an ad banner fixed at
 * the bottom, and opens SerieActivity for the tapped series. It reuses the front-page data when
 * frontPageStatus is set. Otherwise it requests the front page as a FrontPageListener and waits
 * behind a progress dialog for FrontPageReceive or FrontPageError. Because titles and taps both
 * read topList, a row position indexes straight into it.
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

public class TopListActivity extends Activity implements FrontPageListener{
	private ListView listView;
    private String[] titles;
    private ArrayAdapter<String> items;
	private ProgressDialog mDialog;
	
	/**
	 * The callback may come off the UI thread, so the dialog and list work is posted to it.
	 */
	public void FrontPageReceive(){
		this.runOnUiThread(new Runnable() {
	       	 public void run() {
	       		mDialog.dismiss();
	       		CreateList();
	       	 }
	     });
	}
	
	/**
	 * If loading fails, the dialog closes, a short toast appears and no adapter is set.
	 */
	public void FrontPageError(){
		this.runOnUiThread(new Runnable() {
	       	 public void run() {
	       		mDialog.dismiss();
	       		Toast.makeText(getApplicationContext(), getString(R.string.loadfail), Toast.LENGTH_SHORT).show();
	       	 }
	     });
	}
	
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			GoToSerieDetail(position);
		}
	};
	
	private void GoToSerieDetail(int position){
		ArrayList<Serie> list;
		// The position is only valid while topList is the list that CreateList turned into rows.
		list = ServerManager.getInstance().topList;
		Intent intent = new Intent();
		intent.setClass(TopListActivity.this, SerieActivity.class);
        Bundle mBundle = new Bundle();
        // SerieActivity takes this "SerieUrl" extra to request the series.
        mBundle.putString("SerieUrl",list.get(position).url);
        intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	private void CreateList(){
		ArrayList<Serie> list;
		list = ServerManager.getInstance().topList;
    	List<String> names = new ArrayList<String>();
        for(int i = 0; i<list.size();i++){
        	names.add(list.get(i).name);
        }
        // The names are copied into an array in topList order, e.g. five series give titles[0] to
        // titles[4], one per row.
        titles = new String[names.size()];
        names.toArray(titles);
        items = new ArrayAdapter<String>(TopListActivity.this,
                android.R.layout.simple_expandable_list_item_1, titles);
        listView.setAdapter(items);
    
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// AutoTheme defaults to true, and hours 8 to 18 give the light theme, so 07:00 is black
		// and 12:00 is light. The theme is applied before any view is built.
		if (settings.getBoolean("AutoTheme", true)) {	
			Calendar c = Calendar.getInstance();
			int time = c.get(Calendar.HOUR_OF_DAY);
			if (time < 19 && time >= 8)
				this.setTheme(android.R.style.Theme_Light);
			else
				this.setTheme(android.R.style.Theme_Black);
		}
		else {
			// ThemeChoose 1 is black and 0 or absent is light. Any other value applies no theme.
			if (settings.getInt("ThemeChoose", 0) == 1)
				this.setTheme(android.R.style.Theme_Black);
			else if (settings.getInt("ThemeChoose", 0) == 0)
				this.setTheme(android.R.style.Theme_Light);
		}
		
		mDialog=new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.isloading));
        mDialog.setCancelable(false);
		listView=new ListView(this);
		// set listview clickable
		listView.setClickable(true);
		// A loaded front page is reused directly, so no request is made and no dialog is shown.
		if(ServerManager.getInstance().frontPageStatus)
			CreateList();
		else{
			ServerManager.getInstance().getFrontPage(this);
			mDialog.show();
		}
		
		RelativeLayout lay=new RelativeLayout(this);  
		lay.setGravity(Gravity.TOP); 
		LinearLayout.LayoutParams Innerlp = new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		lay.setLayoutParams(Innerlp);
		// The 50-pixel padding matches the ad height so the list's end can scroll above the banner
		// pinned over it.
		listView.setPadding(0, 0, 0, 50);
        
    	lay.addView(listView);
    	
    	AdManager.init(this,"YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", 30, false);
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
