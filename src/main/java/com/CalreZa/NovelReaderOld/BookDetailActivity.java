/*
 * Shows one book's details, namely cover, title, author, illustrator, publisher, view count,
 * abstract and chapter list. From there the user can open a chapter, collect the book, save it
 * locally or open its series. The book comes from one of ServerManager's lists or from the local
 * database, chosen by the From and Num extras. The abstract and chapter titles feed a
 * SeparatedListAdapter that puts a header row before each section, and GotoChapter maps list
 * positions back to chapter indexes. Server results arrive through the listener methods, which hop
 * to the UI thread to show toasts.
 */
package com.CalreZa.NovelReaderOld;

import Database.BookDBHandler;

import Module.Book;
import Module.BookParcelable;
import Module.Chapter;
import Module.ChapterParcelable;

import Server.AsyncImageLoader;
import Server.FavorAddListener;
import Server.GetAllChaptersListener;
import Server.ServerManager;

import com.CalreZa.NovelReader.NovelReaderActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookDetailActivity extends Activity implements FavorAddListener,
		GetAllChaptersListener {
	/**
	 * Records which source the book came from; GotoChapter uses it to choose between passing the
	 * whole chapter or only its URL.
	 */
	private String from;
	private Book book;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private SeparatedListAdapter adapter;
	private ProgressDialog saveDialog;
	private ListView listView;
	/**
	 * Set only when the book is loaded from the Local source.
	 */
	private BookDBHandler handler;

	// 收藏小说所触发的事件...
	@Override
	public void FavorAddSuccess() {
		BookDetailActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BookDetailActivity.this,
						getString(R.string.collectsuccess), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	@Override
	public void FavorAddFail() {
		BookDetailActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BookDetailActivity.this,
						getString(R.string.collectfail), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	@Override
	public void FavorAlreadyAdd() {
		BookDetailActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BookDetailActivity.this,
						getString(R.string.alreadycollect), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	@Override
	// 获取小说全部章节后所触发的事件
	public void GetAllChaptersSuccess(Book newBook) {
		// The fetched book, now holding all chapters, replaces the shown one before it is written
		// to the local database on the UI thread.
		book = newBook;
		BookDetailActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				// A fresh handler is used here because the field is set only for Local books.
				BookDBHandler handler = new BookDBHandler(BookDetailActivity.this);
				handler.addBook(book);
				saveDialog.dismiss();
				Toast.makeText(BookDetailActivity.this,
						getString(R.string.savetolocalsuccess),
						Toast.LENGTH_LONG).show();

			}
		});
	}

	@Override
	// 获取小说全部章节失败后所触发的事件
	public void GetAllChaptersFail() {
		BookDetailActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog exists only once the download menu item has been chosen, so it is
				// checked before dismissing.
				if (saveDialog != null) {
					saveDialog.dismiss();
				}
				Toast.makeText(BookDetailActivity.this,
						getString(R.string.savetolocalfail), Toast.LENGTH_LONG)
						.show();

			}
		});

	}

	@Override
	// 创建时初始化
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主题为黑主和白主
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// These are the same time-of-day and ThemeChoose rules as the list screen; setTheme has to
		// precede setContentView to take effect.
		if (settings.getBoolean("AutoTheme", true)) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if (hour < 19 && hour >= 8) {
				setTheme(android.R.style.Theme_Light);
			} else {
				setTheme(android.R.style.Theme_Black);
			}
		} else {
			if (settings.getInt("ThemeChoose", 0) == 1) {
				setTheme(android.R.style.Theme_Black);
			} else if (settings.getInt("ThemeChoose", 0) == 0) {
				setTheme(android.R.style.Theme_Light);
			}
		}

		// 设置页面布局
		setContentView(R.layout.bookdetail);

		// 获取目标小说的细节
		Bundle bundle = this.getIntent().getExtras();
		// From selects the source list and Num the index into it; a From value matching none of
		// the branches leaves book unset.
		from = bundle.getString("From");
		int p = bundle.getInt("Num");
		if (from.equals("Newest")) {
			book = ServerManager.getInstance().newestBookList.get(p);
		} else if (from.equals("Collect")) {
			book = ServerManager.getInstance().favorBookList.get(p);
		} else if (from.equals("Serie")) {
			book = ServerManager.getInstance().storeSerie.books.get(p);
		} else if (from.equals("Search")) {
			book = ServerManager.getInstance().searchResultList.get(p);
		} else if (from.equals("Local")) {
			handler = new BookDBHandler(this);
			// Local books are read from the database on each create, and Num indexes the list
			// getAllBooks returns.
			book = handler.getAllBooks().get(p);
		}

		//显示封面
		final ImageView imageView = (ImageView) findViewById(R.id.bookimg);
		// The cover is set whenever the loader calls back with the drawable for book.image.
		imageLoader.loadDrawable(book.image,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});

		//显示相关信息
		TextView title = (TextView) findViewById(R.id.booktitle);
		title.setText(getString(R.string.showtitle) + book.title);

		TextView author = (TextView) findViewById(R.id.bookauthor);
		author.setText(getString(R.string.showauthor) + book.author);

		TextView illustrator = (TextView) findViewById(R.id.bookillustor);
		illustrator.setText(getString(R.string.showillutor) + book.illustrator);

		TextView publisher = (TextView) findViewById(R.id.bookpublisher);
		publisher.setText(getString(R.string.showpublisher) + book.publisher);

		TextView views = (TextView) findViewById(R.id.bookview);
		views.setText(getString(R.string.showviews)
				+ Integer.toString(book.views));

		// 创建章节列表
		adapter = new SeparatedListAdapter(this);

		// 添加摘要部分
		String bAbstract[] = { book.abstruct };
		ArrayAdapter<String> bookAbstract = new ArrayAdapter<String>(this,
				R.layout.bookabstract, bAbstract);
		adapter.addSection(getString(R.string.bookabstract), bookAbstract);

		// 添加章节列表部分
		List<String> mlist = new ArrayList<String>();
		for (int i = 0; i < book.chapters.size(); i++) {
			mlist.add(book.chapters.get(i).title);
		}
		String bChapters[] = new String[mlist.size()];
		mlist.toArray(bChapters);
		ArrayAdapter<String> bookChapters = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, bChapters);
		adapter.addSection(getString(R.string.bookchapters), bookChapters);

		listView = (ListView) findViewById(R.id.booklist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 1 is the abstract text and is ignored; header rows 0 and 2 are reported as
				// disabled by the adapter. In effect only chapter rows open a chapter, so position
				// 3 opens chapter 0.
				if (position != 1) {
					GotoChapter(position);
				}
			}
		});

		this.setTitle("《" + book.name + "》");
	}

	//选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The collect item is offered only while ServerManager's status flag is true.
		if (ServerManager.getInstance().status) {
			menu.add(0, 2, 1, getString(R.string.collect)).setIcon(
					R.drawable.button_all);
		}

		menu.add(0, 3, 2, getString(R.string.download)).setIcon(
				R.drawable.button_download);

		menu.add(0, 5, 4, getString(R.string.checkserie)).setIcon(
				R.drawable.button_tag);
		return true;
	}

	//选项菜单被点击
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids map as 2 collect, 3 download and 5 series; no item with id 4 is added in
		// onCreateOptionsMenu.
		switch (item.getItemId()) {
		case 2:
			ServerManager.getInstance().addCollect(book, this);
			break;
		case 3:
			// The request starts before the dialog is built, and the result comes back through
			// GetAllChaptersSuccess or GetAllChaptersFail.
			ServerManager.getInstance().GetAllChapters(this, book);
			saveDialog = new ProgressDialog(BookDetailActivity.this);
			saveDialog.setMessage(getString(R.string.saving));
			saveDialog.setCancelable(false);
			saveDialog.show();
			break;
		case 4:
			Toast.makeText(this, "导出菜单被点击了", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Intent intent = new Intent();
			intent.setClass(BookDetailActivity.this, SerieActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("SerieUrl", book.serieUrl);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;

		}
		return false;
	}

	//跳转到章节页面
	private void GotoChapter(int num) {
		// Subtracting 3 skips the two header rows and the single abstract row, so list position 3
		// maps to chapter 0 and position 7 to chapter 4.
		Chapter c = book.chapters.get(num - 3);
		Intent intent = new Intent();
		intent.setClass(BookDetailActivity.this, NovelReaderActivity.class);

		// Local books pass the whole chapter as a parcelable; other sources pass only the chapter
		// URL. Both forms pass the book and a From tag.
		if (from.equals("Local")) {
			ChapterParcelable chapterParcelable = new ChapterParcelable();
			chapterParcelable.setChapter(c);
			intent.putExtra("Chapter", chapterParcelable);
			Bundle mBundle = new Bundle();
			mBundle.putString("From", "Local");
			intent.putExtras(mBundle);
			BookParcelable bookParcelable = new BookParcelable();
			bookParcelable.setBook(book);
			intent.putExtra("Book", bookParcelable);
		} else {
			Bundle mBundle = new Bundle();
			mBundle.putString("ChapterUrl", c.url);
			mBundle.putString("From", "Other");
			intent.putExtras(mBundle);
			BookParcelable bookParcelable = new BookParcelable();
			bookParcelable.setBook(book);
			intent.putExtra("Book", bookParcelable);
		}
		startActivity(intent);
	}

	//分隔列表适配器
	public class SeparatedListAdapter extends BaseAdapter {

		/**
		 * LinkedHashMap keeps sections in insertion order, which every position walk below relies
		 * on; re-adding the same name replaces that section's adapter in place.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		/**
		 * Section titles are kept in the order they were added, and getView draws the nth header
		 * from the nth entry.
		 */
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.listheader);
		}

		public void addSection(String section, Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Each section spans its item count plus one header row, and the walk subtracts spans
		 * until the position falls inside one. With 1 abstract and 5 chapters, position 4 becomes
		 * 2 in the second section and returns chapter item 1.
		 */
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return section;
				if (position < size)
					return adapter.getItem(position - 1);

				position -= size;
			}
			return null;
		}

		public int getCount() {
			// Total rows are each section's count plus one header; for example, 1 abstract and 5
			// chapters give 2 + 6 = 8.
			int total = 0;
			for (Adapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is reserved for headers and each section's own types follow, so the count
			// starts at 1.
			int total = 1;
			for (Adapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Item types are offset past the header type and the types of earlier sections, so two
			// single-type ArrayAdapters give types 1 and 2.
			int type = 1;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows report themselves disabled so they cannot be selected or clicked.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Counts the sections passed so far and indexes the matching title in headers.
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return headers
							.getView(sectionnum, convertView, parent);

				// Headers and each section have distinct view types, so the ListView hands back
				// only a convertView of the matching kind.
				if (position < size)
					return adapter
							.getView(position - 1, convertView, parent);

				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position itself serves as the id.
			return position;
		}

	}

}
