/*
 * Shows the newest-books list kept in ServerManager, with an ad banner pinned to the bottom. If
 * the front page is already loaded, the list is built at once. Otherwise getFrontPage is called
 * with this activity as listener, and a progress dialog shows until FrontPageReceive or
 * FrontPageError runs; each of these posts its work to the UI thread. Tapping a row opens
 * BookDetailActivity with "From" set to "Newest" and the row position as "Num".
 */
package com.CalreZa.NovelReaderOld;

import Module.Book;

import Server.AsyncImageLoader;
import Server.FrontPageListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class NewestActivity extends Activity implements FrontPageListener{
private ProgressDialog mDialog;
    @Override
	public void FrontPageReceive() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				CreateList();
				mDialog.dismiss();
			}
		});
	}

	@Override
	public void FrontPageError() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mDialog.dismiss();
				Toast.makeText(NewestActivity.this, getString(R.string.loadfail),
						Toast.LENGTH_LONG).show();
			}
		});
		
	}

	private String[] strings;
	private ListView listView;
	private MyImageAndTextListAdapter listAdapter;

	private void CreateList() {
		listView.setAdapter(getAdapter());	
	}
	private MyImageAndTextListAdapter getAdapter() {
		// The adapter is created once and then reused; it wraps ServerManager's newestBookList
		// itself rather than a copy made here.
		if (listAdapter == null) {
			listAdapter = new MyImageAndTextListAdapter(this,
					ServerManager.getInstance().newestBookList);
		}
		return listAdapter;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// 如果是自动模式
		if (settings.getBoolean("AutoTheme", true)) {
			// 就获取小时数来看，如果小时数合适用白色的
			Calendar c = Calendar.getInstance(); // 获得本地时间
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// Hours 8 to 18 inclusive give the light theme; 19 is already dark.
			if (hour < 19 && hour >= 8) {
				setTheme(android.R.style.Theme_Light);
			} else {// 否则用黑色的
				setTheme(android.R.style.Theme_Black);
			}
		} else if (settings.getInt("ThemeChoose", 0) == 1) {
			setTheme(android.R.style.Theme_Black);
		} else if (settings.getInt("ThemeChoose", 0) == 0) {
			setTheme(android.R.style.Theme_Light);
		}
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		mDialog.setCancelable(false);
		listView= new ListView(this);

        listView.setClickable(true);
        // When frontPageStatus is set, the list is built from the data ServerManager already holds
        // and no request is made.
        if(ServerManager.getInstance().frontPageStatus){
            CreateList();
        }
        else{
            ServerManager.getInstance().getFrontPage(this);
            mDialog.show();
        }
        RelativeLayout ll=new RelativeLayout(this);
        ll.setGravity(Gravity.TOP);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        // 底部留出与广告条同高的间隔
        listView.setPadding(0,0,0,50);

        ll.addView(listView);

        // The ad SDK is initialised before the AdView is constructed.
        AdManager.init(this,"YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
        AdView adView = new AdView(this);

        // The 50-pixel height matches the list's bottom padding, so the last row can scroll clear
        // of the banner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 50);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(lp);

        adView.setGravity(Gravity.BOTTOM);

        ll.addView(adView);
        setContentView(ll);
        listView.setOnItemClickListener(mMessageClickedHandler);
        }

	/**
	 * Created as a field initialiser, so it already exists when onCreate attaches it.
	 */
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
        OpenBookDetail(position);
        }
    };
	public void OpenBookDetail(int p)
	{
		Intent intent = new Intent();
		intent.setClass(NewestActivity.this, BookDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("From", "Newest");
		mBundle.putInt("Num", p);
		intent.putExtras(mBundle);
		startActivity(intent);		
	}
	/**
	 * Caches each row view by position and ignores convertView. Every row is inflated and its
	 * cover image requested only once, then returned as it is on later calls, and no view is ever
	 * recycled for another position.
	 */
	class MyImageAndTextListAdapter extends ArrayAdapter<Book> {
		private AsyncImageLoader imageLoader = new AsyncImageLoader();
		private Map<Integer, View> viewMap = new HashMap<Integer, View>();

		public MyImageAndTextListAdapter(Activity context, List<Book> newsList) {
			super(context, 0, newsList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = viewMap.get(position);
			if (rowView == null) {
				// 获得一个LayoutInflater
				rowView = ((Activity) getContext()).getLayoutInflater().inflate(
						R.layout.bookitem, null);
				// 获得当前要处理的书
				final Book newsBean = getItem(position);
				// 加载文本视图
				final TextView textView = (TextView) rowView
						.findViewById(R.id.title);
				textView.setText(newsBean.name);
				final TextView author = (TextView) rowView
						.findViewById(R.id.author);
				author.setText(newsBean.author);
				// 加载图像视图
				final ImageView imageView = (ImageView) rowView
						.findViewById(R.id.img);
				// The callback fills only this row's ImageView, which stays tied to this position
				// through viewMap.
				imageLoader.loadDrawable(newsBean.image,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});

				viewMap.put(position, rowView);
			}
			return rowView;
		}
	}
}
