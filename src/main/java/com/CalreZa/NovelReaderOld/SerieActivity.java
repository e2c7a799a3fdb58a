/*
 * Loads one series by the "SerieUrl" extra and lists its books with title, author and cover, with
 * an ad banner pinned at the bottom. onCreate always starts a getSerie request with this activity
 * as the listener and shows a blocking dialog. GetSerieSuccess or GetSerieFail is then moved onto
 * the UI thread to either bind storeSerie.books to the adapter or show a toast. Tapping a book
 * opens BookDetailActivity with the row index and the source label "Serie".
 */
package com.CalreZa.NovelReaderOld;

import Module.Book;

import Server.AsyncImageLoader;
import Server.SerieListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class SerieActivity extends Activity implements SerieListener{
	private ListView listView;
	private String[] titles;
	private MyImageAndTextListAdapter listAdapter;
	private ProgressDialog mDialog;
	
	/**
	 * The list is bound before the dialog is dismissed.
	 */
	public void GetSerieSuccess(){
		this.runOnUiThread(new Runnable() {
	       	 public void run() {
	       		 CreateList();
	       		 mDialog.dismiss();
	       	 }
	     });
	}
	
	/**
	 * On failure the list keeps whatever adapter it had, or none, and a long toast appears.
	 */
	public void GetSerieFail(){
		this.runOnUiThread(new Runnable() {
	       	 public void run() {
	       		 mDialog.dismiss();
	       		 Toast toast=Toast.makeText(SerieActivity.this, getString(R.string.loadfail),
		                   Toast.LENGTH_LONG);
	       		 toast.show();
	       	 }
	     });
	}
	
	private void CreateList(){
		listView.setAdapter(getAdapter());
	}
	
	private MyImageAndTextListAdapter getAdapter() {
		// The adapter is built only once, over the books list storeSerie held at that moment. A
		// later success call reuses it and its cached rows.
		if (listAdapter == null)
			listAdapter = new MyImageAndTextListAdapter(this,
					ServerManager.getInstance().storeSerie.books);
		return listAdapter;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// AutoTheme defaults to true, and the hour range 8 to 18 gives the light theme, so 18:59
		// is light and 19:00 is black. This must happen before any view is attached.
		if (settings.getBoolean("AutoTheme", true)) {	
			Calendar c = Calendar.getInstance();
			int time = c.get(Calendar.HOUR_OF_DAY);
			if (time < 19 && time >= 8)
				this.setTheme(android.R.style.Theme_Light);
			else
				this.setTheme(android.R.style.Theme_Black);
		}
		else {
			// ThemeChoose 1 selects black and 0 or absent selects light. Other values leave the
			// default theme.
			if (settings.getInt("ThemeChoose", 0) == 1)
				this.setTheme(android.R.style.Theme_Black);
			else if (settings.getInt("ThemeChoose", 0) == 0)
				this.setTheme(android.R.style.Theme_Light);
		}
		
		Bundle bundle = this.getIntent().getExtras();
        // The extras come from RecommandListActivity or TopListActivity, which both put "SerieUrl"
        // in the bundle.
        String SerieUrl = bundle.getString("SerieUrl");
        mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		mDialog.setCancelable(false);
		listView=new ListView(this);
		// set listview clickable
		listView.setClickable(true);
		// The request is sent on every onCreate, and no cached-series check is made first.
		ServerManager.getInstance().getSerie(this, SerieUrl);
		mDialog.show();
		
		RelativeLayout lay = new RelativeLayout(this);
		lay.setGravity(Gravity.TOP);
		LinearLayout.LayoutParams Innerlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lay.setLayoutParams(Innerlp);
		// The padding equals the 50-pixel ad height below, so the final rows can scroll above the
		// overlaid banner.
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
	
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			OpenBookDetail(position);
		}
	};
	
	public void OpenBookDetail(int i){
		Intent intent = new Intent();
		intent.setClass(SerieActivity.this, BookDetailActivity.class);
        Bundle mBundle = new Bundle();
        // "Serie" tells BookDetailActivity the source, and "Num" is the index into
        // storeSerie.books.
        mBundle.putString("From","Serie");
        mBundle.putInt("Num",i);
        intent.putExtras(mBundle);
		startActivity(intent);
	}
	
	//带封面图片的书籍列表适配器
	 class MyImageAndTextListAdapter extends ArrayAdapter<Book> {
	 	//图片异步加载工具类
	 	private AsyncImageLoader imageLoader=new AsyncImageLoader();
	 	/**
	 	 * Rows are cached by position and convertView is ignored, so each position is inflated
	 	 * once and its cover loaded once for this adapter's lifetime.
	 	 */
	 	private Map<Integer,View> viewMap=new HashMap<Integer,View>();
	 	
	 	public MyImageAndTextListAdapter(Activity context, List<Book> newsList) {
	         super(context, 0, newsList);
	     }
	
	 	public View getView(int position, View convertView, ViewGroup parent) {
	 		//按位置缓存已创建的行视图
	 		View view=viewMap.get(position);
	 		
	 		if (view == null) {
	 			
	             LayoutInflater inflater = ((Activity) getContext())
	                     .getLayoutInflater();
	             view = inflater.inflate(R.layout.bookitem, null);
	             //获取view对应的item数据
	             Book newsBean = getItem(position);
	             //设置标题
	             TextView title = (TextView) view.findViewById(R.id.title);
	             title.setText(newsBean.name);
	             //设置作者
	             TextView author = (TextView) view.findViewById(R.id.author);
	             author.setText(newsBean.author);
	             // 设置图片
	             final ImageView imageView = (ImageView) view.findViewById(R.id.img);
	             // The anonymous callback keeps this row's ImageView, so a late image still goes
	             // to the row it was requested for.
	             imageLoader.loadDrawable(
	            		 newsBean.image,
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
