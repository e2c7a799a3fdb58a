/*
 * Lists the books saved in the local database, each with its cover, title and author, above a
 * banner ad. The user can open a book's detail page or delete the book through a long-press menu.
 * Each CreateList builds a fresh adapter from BookDBHandler.getAllBooks. The context menu and the
 * delete handler query getAllBooks again and index it by row position, so they rely on the
 * database returning books in the same order each time. When the database is empty, no adapter is
 * set and only a notice is shown.
 */
package com.CalreZa.NovelReaderOld;

import Database.BookDBHandler;

import Module.Book;

import Server.AsyncImageLoader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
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

public class LocalActivity extends Activity {

	private ListView listView; // 列表框控件
	private ProgressDialog mDialog; // 加载的进度条

	private String[] str; // 保存字符串值

	/**
	 * Made anew in getAdapter on each CreateList call.
	 */
	private MyImageAndTextListAdapter listAdapter; //用来定制显示封面的listview
	/**
	 * Created in onCreate and used for every read and delete.
	 */
	private BookDBHandler handler;//数据库查询

	private void CreateList() {
		// Called from onCreate and again after each deletion so the list follows the database.
		listView.setAdapter(getAdapter()); //建立listview
	}

	//取得适配器 用来设置listview
	private MyImageAndTextListAdapter getAdapter() {
		// The book list is read from the database each time, so a deleted book is gone from it.
		listAdapter = new MyImageAndTextListAdapter(LocalActivity.this, handler.getAllBooks()); //从数据库传来listview内容
		return listAdapter;
	}

	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		//点击时调用 跳转到对应页面
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			OpenBookDetail(position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//读取设定 设置颜色
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME,
				MODE_PRIVATE);
		// Same theme rule as the other screens: with AutoTheme on, hours 8 through 18 are light
		// and other hours dark; otherwise ThemeChoose 1 is dark and 0 is light. It runs before the
		// layout is set so the theme applies to it.
		if (settings.getBoolean("AutoTheme", true)) {
			int hour = Calendar.getInstance().get(
					Calendar.HOUR_OF_DAY);
			if (hour < 19 && hour >= 8) {
				setTheme(android.R.style.Theme_Light);
			} else {
				setTheme(android.R.style.Theme_Black);
			}
		} else {
			if (settings.getInt("ThemeChoose", 0) == 1) {
				setTheme(android.R.style.Theme_Black);
			} else if ((settings.getInt("ThemeChoose", 0) == 0)) {
				setTheme(android.R.style.Theme_Light);
			}
		}

		handler = new BookDBHandler(this);

		listView = new ListView(this); //设置用户收藏列表
		listView.setClickable(true); //能被触摸
		// The height is a fixed 500 pixels.
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 500)); //设置大小

		// With no saved books, a toast is shown and the list gets no adapter, so it stays empty.
		if (handler.getBooksCount() == 0) {
			Toast.makeText(LocalActivity.this, getString(R.string.localempty), Toast.LENGTH_SHORT).show();
		} else {
			CreateList();
		}

		RelativeLayout layout = new RelativeLayout(this);
		layout.setGravity(Gravity.TOP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);

		// The 50-pixel bottom padding matches the 50-pixel height of the ad view pinned to the
		// bottom of the same RelativeLayout.
		listView.setPadding(0, 0, 0, 50); //多加的,不然listview会挡着广告条
		layout.addView(listView);

		//有米的广告
		AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
		// The ad view is added after the list and aligned to the parent's bottom, so it sits over
		// the list's padded strip.
		AdView adView = new AdView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 50);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(params);
		adView.setGravity(Gravity.BOTTOM);
		layout.addView(adView);

		setContentView(layout); //设置页面layout
		listView.setOnItemClickListener(this.mMessageClickedHandler); //设置列表点击回调
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
				//点住不放时调用
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
				// The pressed row's position is mapped to a book by reading the full list from the
				// database again.
				Book book = handler.getAllBooks().get(menuInfo.position);

				conMenu.setHeaderTitle(getString(R.string.wanttodo) + "《" + book.name + "》");//建立selectdialog的标题
				// Item id 0 is the id that onContextItemSelected treats as delete.
				conMenu.add(0, 0, 0, getString(R.string.delectlocal)); //设置点击item

			}
		});

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true when the item was handled here; any id other than 0 returns false so other
		// handlers can take it.
		boolean result = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 0:
				Book b = handler.getAllBooks().get(menuInfo.position);
				// The book is looked up by position before it is deleted. The list is then rebuilt
				// so that rows and positions match the database again.
				handler.deleteBook(b);
				Toast.makeText(LocalActivity.this, getString(R.string.delectsuccess), Toast.LENGTH_LONG).show(); //提示删除成功
				CreateList();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	//打开这本书铺页面
	public void OpenBookDetail(int position) {
		Intent intent = new Intent();
		intent.setClass(LocalActivity.this, BookDetailActivity.class);
		Bundle mBundle = new Bundle();
		// Only the source tag and the row position are passed, not the book itself, so the detail
		// screen must resolve the position against the same local list.
		mBundle.putString("From", "Local");
		mBundle.putInt("Num", position);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Adapter whose rows show a book's cover, name and author using the bookitem layout.
	 */
	class MyImageAndTextListAdapter extends ArrayAdapter<Book> {
		private AsyncImageLoader imageLoader = new AsyncImageLoader(); //字符串转图片
		/**
		 * Caches one inflated row per position for the life of this adapter. Because CreateList
		 * makes a new adapter, each rebuild drops the cache.
		 */
		private Map<Integer, View> viewMap = new HashMap<Integer, View>(); //保存新建的view值

		public MyImageAndTextListAdapter(Activity activity,
				List<Book> newsList) {
			super(activity, 0, newsList);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is ignored; each position is inflated once and afterwards served from
			// viewMap.
			View rowView = viewMap.get(position);

			if (rowView == null)// 缓存中项目view为null，则重新初始化并缓存
			{
				rowView = ((Activity) getContext())
						.getLayoutInflater() //引入自定义的布局XML
						.inflate(R.layout.bookitem, null);
				Book newsBean = getItem(position); //获取书的内容 返回到单一scroll条用的view

				// 加载布局bookitem下的Text显示书名
				TextView textView = (TextView) rowView.findViewById(R.id.title);
				textView.setText(newsBean.name);

				TextView author = (TextView) rowView.findViewById(R.id.author); //加author 显示作者
				author.setText(newsBean.author);

				final ImageView imageView = (ImageView) rowView
						.findViewById(R.id.img);

				// 加载图片
				imageLoader.loadDrawable(newsBean.image, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl)

					{
						// 将封面加载到imageview上
						imageView.setImageDrawable(imageDrawable);

					}
				});

				viewMap.put(position, rowView);
			}
			return rowView;
		}
	}

}
