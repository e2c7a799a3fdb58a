/*
 * Runs a keyword search through the shared ServerManager and shows each resulting book as a row
 * with title, author and an asynchronously loaded cover. A button click sends the query with this
 * activity as the listener and shows a blocking dialog. SearchSuccess or SearchFail then arrives
 * and is moved onto the UI thread, where it either binds searchResultList to a fresh adapter or
 * shows a toast. Tapping a row opens BookDetailActivity with the row index and the source label
 * "Search".
 */
package com.CalreZa.NovelReaderOld;

import Module.Book;

import Server.AsyncImageLoader;
import Server.SearchListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements SearchListener {

	private EditText searchKey;
	private Button test;
	private Button searchButton;
	private ListView listView;
	private String[] titles;
	private MyImageAndTextListAdapter listAdapter;
	private ProgressDialog mDialog;

	/**
	 * The list is built before the dialog is dismissed, so the dialog covers the swap to the new
	 * adapter.
	 */
	public void SearchSuccess() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				CreateList();
				mDialog.dismiss();
			}
		});
	}

	/**
	 * On failure the earlier result list, if any, stays on screen under a long toast.
	 */
	public void SearchFail() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				Toast toast=Toast.makeText(SearchActivity.this, getString(R.string.loadfail),
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	private void CreateList() {
		listView.setAdapter(getAdapter());
	}

	/**
	 * A new adapter, with an empty row cache, is made over each search's own searchResultList.
	 */
	private MyImageAndTextListAdapter getAdapter() {
		listAdapter = new MyImageAndTextListAdapter(this,
					ServerManager.getInstance().searchResultList);
		return listAdapter;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// AutoTheme defaults to true, and hours 8 to 18 pick the light theme, e.g. 14:00 is light
		// and 22:00 is black. The theme is set before setContentView inflates R.layout.search.
		if (settings.getBoolean("AutoTheme", true)) {	
			Calendar c = Calendar.getInstance();
			int time = c.get(Calendar.HOUR_OF_DAY);
			if (time < 19 && time >= 8)
				this.setTheme(android.R.style.Theme_Light);
			else
				this.setTheme(android.R.style.Theme_Black);
		}
		else {
			// With AutoTheme off, ThemeChoose 1 means black and 0 or absent means light. Other
			// values set no theme.
			if (settings.getInt("ThemeChoose", 0) == 1)
				this.setTheme(android.R.style.Theme_Black);
			else if (settings.getInt("ThemeChoose", 0) == 0)
				this.setTheme(android.R.style.Theme_Light);
		}
		this.setContentView(R.layout.search);
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		mDialog.setCancelable(false);
		searchKey = (EditText) findViewById(R.id.seditText);

		searchKey.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing Enter switches the field's input type to TYPE_NULL. Returning false
				// lets the key event continue to its default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					searchKey.setInputType(InputType.TYPE_NULL);
				}
				return false;
			}
		});

		searchButton = (Button) findViewById(R.id.sbutton);
		// This activity is passed in as the SearchListener, so ServerManager's callbacks land in
		// SearchSuccess and SearchFail.
		searchButton.setOnClickListener(new SearchClickListener(this));
		listView = (ListView) findViewById(R.id.slistView);
		listView.setOnItemClickListener(mMessageClickedHandler);
	}

	class SearchClickListener implements View.OnClickListener {
		private SearchListener delegate;

		public SearchClickListener(SearchListener listener) {
			delegate = listener;
		}

		public void onClick(View v) {
			// Each click sends the field's current text, including an empty string, and then shows
			// the non-cancelable dialog until a callback dismisses it.
			ServerManager.getInstance().search(delegate, searchKey.getText().toString());
			mDialog.show();			
		}

	}
	
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			OpenBookDetail(position);
		}
	};
	
	public void OpenBookDetail(int i){
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, BookDetailActivity.class);
        Bundle mBundle = new Bundle();
        // The "From" label and "Num" index are the extras BookDetailActivity receives, and "Num"
        // is the tapped position in searchResultList.
        mBundle.putString("From","Search");
        mBundle.putInt("Num",i);
        intent.putExtras(mBundle);
		startActivity(intent);
	}

	// 带封面图片的书籍列表适配器
	class MyImageAndTextListAdapter extends ArrayAdapter<Book> {
		// 图片异步加载工具类
		private AsyncImageLoader imageLoader = new AsyncImageLoader();
		/**
		 * Maps a row position to its inflated row, so each row is built and its cover requested
		 * once per adapter. convertView is never reused.
		 */
		private Map<Integer, View> viewMap = new HashMap<Integer, View>();

		public MyImageAndTextListAdapter(Activity context, List<Book> newsList) {
			// The resource id 0 is never used for inflation because getView is overridden.
			super(context, 0, newsList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 按位置缓存已创建的行视图
			View view = viewMap.get(position);
			if (view == null) {

				LayoutInflater inflater = ((Activity) getContext())
						.getLayoutInflater();
				view = inflater.inflate(R.layout.bookitem, null);
				// 获取view对应的item数据
				Book newsBean = getItem(position);
				// 设置标题
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(newsBean.name);
				// 设置作者
				TextView author = (TextView) view.findViewById(R.id.author);
				author.setText(newsBean.author);
				// 设置图片
				final ImageView imageView = (ImageView) view
						.findViewById(R.id.img);
				// The callback captures this row's ImageView, so the drawable lands on the right
				// row even if it arrives later.
				imageLoader.loadDrawable(newsBean.image,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								imageView.setImageDrawable(imageDrawable);

							}
						});
				viewMap.put(position, view);

			}
			return view;
		}
	}
	
}
