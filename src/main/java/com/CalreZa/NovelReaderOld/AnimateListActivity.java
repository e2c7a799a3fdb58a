/*
 * Shows the animation-series list held in ServerManager's animationList and opens SerieActivity
 * for the tapped entry. On create it picks a light or dark theme. It then either builds the list
 * at once if the front page is already loaded, or requests it and waits behind a non-cancelable
 * progress dialog. The FrontPageListener callbacks close the dialog on the UI thread and then
 * build the list or show a failure toast. The list sits above a 50-pixel ad banner in a
 * RelativeLayout.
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

//动画列表，显示动画小说专版目录
public class AnimateListActivity extends Activity implements FrontPageListener {
	private ProgressDialog mDialog;
	private ListView listView;
	private ArrayAdapter<String> items;
	private String str[];

	@Override
	// 当动画小说首页列表被获取成功后执行
	public void FrontPageReceive() {
		// 返回主线程来关闭进度条
		this.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				// Reads animationList at this moment, so the received entries must already be
				// stored there.
				CreateList();
			}
		});

	}

	@Override
	// 当动画小说首页列表获取失败后执行
	public void FrontPageError() {
		// 返回主线程来关闭进度条
		this.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				Toast.makeText(
						AnimateListActivity.this.getApplicationContext(),
						getString(R.string.loadfail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 列表点击监听器
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {

		// 点击小说后执行
		@Override
		public void onItemClick(AdapterView p, View v, int position, long id) {
			GoToSerieDetail(position);
		}
	};

	// 跳转到小说的详细页面
	private void GoToSerieDetail(int p) {
		Intent intent = new Intent();
		// The tapped position indexes animationList directly; this holds because CreateList adds
		// the names in the same order with no extra rows.
		ArrayList<Serie> list = ServerManager.getInstance().animationList;
		intent.setClass(AnimateListActivity.this, SerieActivity.class);
		Bundle mBundle = new Bundle();
		// The series is identified only by its URL, passed under the extra key SerieUrl.
		mBundle.putString("SerieUrl", list.get(p).url);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	// 创建显示动画小说列表
	private void CreateList() {
		ArrayList<Serie> list = ServerManager.getInstance().animationList;
		List<String> mlist = new ArrayList<String>();
		// Copies each entry's name in list order, so adapter position i matches animationList
		// index i.
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i).name);
		}
		str = new String[mlist.size()];
		mlist.toArray(str);
		items = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, str);
		listView.setAdapter(items);
	}

	// 创建时初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主题为黑主和白主
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// With AutoTheme on (the default), hours 8 through 18 get the light theme and all other
		// hours the dark one; for example, 18:59 is light and 19:00 is dark. setTheme runs before
		// any view is set so the theme applies.
		if (settings.getBoolean("AutoTheme", true)) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if (hour < 19 && hour >= 8) {
				setTheme(android.R.style.Theme_Light);
			} else {
				setTheme(android.R.style.Theme_Black);
			}
		} else {
			// With AutoTheme off, ThemeChoose 1 selects dark and 0 (the default) selects light;
			// any other value sets no theme here.
			if (settings.getInt("ThemeChoose", 0) == 1) {
				setTheme(android.R.style.Theme_Black);
			} else if (settings.getInt("ThemeChoose", 0) == 0) {
				setTheme(android.R.style.Theme_Light);
			}
		}

		// 设置进度条
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		// The dialog cannot be dismissed by the user, so it stays until one of the two callbacks
		// closes it.
		mDialog.setCancelable(false);

		// 设置列表
		listView = new ListView(this);
		listView.setClickable(true);
		// If the front page was loaded earlier, the list is built at once; otherwise the request
		// is started and the dialog is shown until a callback runs.
		if (ServerManager.getInstance().frontPageStatus == true) {
			CreateList();
		} else {
			ServerManager.getInstance().getFrontPage(this);
			mDialog.show();
		}

		// 创建布局和广告条
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setGravity(Gravity.TOP);
		relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Bottom padding of 50 matches the banner height so the last rows are not hidden beneath
		// it.
		listView.setPadding(0, 0, 0, 50);
		relativeLayout.addView(listView);
		AdManager.init(this, "YOUMI_APP_ID", "YOUMI_APP_SECRET", 30, false);
		AdView adView = new AdView(this);
		RelativeLayout.LayoutParams adviewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 50);
		// The banner is pinned to the bottom of the RelativeLayout, over the list's padded strip.
		adviewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(adviewParam);
		adView.setGravity(Gravity.BOTTOM);
		relativeLayout.addView(adView);
		setContentView(relativeLayout);

		listView.setOnItemClickListener(mMessageClickedHandler);
	}

}
