/*
 * Displays one chapter of a novel as HTML in a scrolling TextView, and lets the reader step to the
 * neighbouring chapter or jump to saved bookmarks. onCreate picks a theme and builds the view. It
 * then either asks ServerManager for the chapter by URL, with this activity as the NovelListener
 * callback, or takes a chapter passed in the intent; both routes end in GetNovelSuccess, which
 * turns the chapter text into HTML and renders it on the UI thread. Reading positions are kept as
 * a fraction of the content height, written by onPause and the bookmark dialog through
 * BookMarkDBHandler. Inline images are downloaded in the background by the nested URLImageParser
 * and swapped into placeholder drawables.
 */
package com.CalreZa.NovelReader;

import Database.BookMarkDBHandler;

import Module.Book;
import Module.BookParcelable;
import Module.Chapter;
import Module.ChapterParcelable;

import Server.AsyncImageLoader;
import Server.NovelListener;
import Server.ServerManager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.CalreZa.NovelReaderOld.ConfigActivity;
import com.CalreZa.NovelReaderOld.R;

public class NovelReaderActivity extends Activity implements NovelListener {
	private TextView text;// 小说显示文本容器
	/**
	 * HTML built up by GetNovelSuccess; it is only ever appended to, and ShowText renders whatever
	 * it holds.
	 */
	private String showText = "";// 真正显示的文本内容
	/**
	 * Holds the full chapter list; previous/next navigation finds the current chapter in it by
	 * URL.
	 */
	private Book book;
	/**
	 * Current chapter; it stays null while a server fetch is pending, which onPause checks before
	 * saving progress.
	 */
	Chapter chapter;
	private ProgressDialog mDialog;// 进度条容器
	/**
	 * Either "Local", where the chapter object arrives in the intent, or "Other", where only its
	 * URL arrives and the content is fetched; navigation passes the same mode on to the next
	 * reader.
	 */
	private String from;// 区别从哪里过来的，是从本地还是从服务器
	private boolean already = false;// 是否已经加载过
	ScrollView textScrollView;// 为了方便位置保持
	ActionBar actionBar;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Puts two line breaks before each line of the chapter. A line containing an img tag whose src
	 * starts with ServerManager.MAINSERVER is kept as it is when the ShowImage preference (default
	 * true) is on. Otherwise it becomes a [插画] link to the second quote-delimited piece of the
	 * line, which for <img src="X" ...> is X. Rendering and dismissing the dialog are posted with
	 * runOnUiThread, so views are touched only on the UI thread whichever thread calls this;
	 * onCreate also calls it directly for local chapters.
	 */
	@Override
	public void GetNovelSuccess(Chapter chapter) {
		this.chapter = chapter;
		String[] lines = chapter.txt.split("\n");
		for (String line : lines) {
			showText += "<br /><br />";
			if (line.indexOf("<img src=\"" + ServerManager.MAINSERVER) != -1) {
				SharedPreferences settings = getSharedPreferences(
						ConfigActivity.PREFS_NAME, MODE_PRIVATE);
				if (settings.getBoolean("ShowImage", true)) {
					showText += line;
				} else {
					showText += "<a href=\"" + line.split("\"")[1]
							+ "\">[插画]</a><br />";
				}
			} else {
				showText += line;
			}
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ShowText();
				mDialog.dismiss();
			}
		});
		
	}

	/**
	 * With images enabled, Html.fromHtml gets a URLImageParser, so each img tag gets a placeholder
	 * that is filled in later; with images disabled no ImageGetter is passed and no download
	 * starts.
	 */
	private void ShowText() {
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		if (settings.getBoolean("ShowImage", true)) {
			URLImageParser p = new URLImageParser(text, this);
			text.setText(Html.fromHtml(showText, p, null));
		} else {
			text.setText(Html.fromHtml(showText, null, null));
		}
		textScrollView.addOnLayoutChangeListener(new ProgressRestoreListener(this));
	}
	/**
	 * Leaves the page empty and chapter null, so onPause saves no position for a chapter that
	 * never loaded.
	 */
	@Override
	public void GetNovelFail() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						getString(R.string.chapterfail), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Item ids 2, 3 and 4 are the keys onOptionsItemSelected switches on, so the two methods must
	 * change together.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 1, getString(R.string.lastchapter)).setIcon(
				R.drawable.button_previous);
		menu.add(0, 3, 2, getString(R.string.nextchapter)).setIcon(
				R.drawable.button_next);
		menu.add(0, 4, 3, getString(R.string.bookmark)).setIcon(
				R.drawable.button_myfav);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// x counts the chapters before the current one and is decremented on the match, giving
			// the previous index. For chapters [A, B, C] with B current, x goes to 1 and then 0,
			// so A opens; with A current x becomes -1 and the first-chapter toast is shown.
			int x = 0;
			for (Chapter z : book.chapters) {
				if (z.url.equals(chapter.url)) {
					x--;
					break;
				} else {
					x++;
				}
			}
			if (x < 0) {
				Toast.makeText(this, getString(R.string.firstone),
						Toast.LENGTH_LONG).show();
				break;
			}
			Chapter c = book.chapters.get(x);
			Intent intent = new Intent();
			intent.setClass(NovelReaderActivity.this, NovelReaderActivity.class);
			// Local mode hands the whole chapter over as a parcel, while the other mode hands only
			// its URL so the new reader fetches it. In both cases the book goes along so the next
			// screen can navigate again, and this screen is finished so the new reader replaces it
			// instead of stacking on top.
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

				finish();
			}
			else {
				Bundle mBundle = new Bundle();
				mBundle.putString("ChapterUrl", c.url);
				mBundle.putString("From", "Other");
				intent.putExtras(mBundle);

				BookParcelable bookParcelable = new BookParcelable();
				bookParcelable.setBook(book);
				intent.putExtra("Book", bookParcelable);

				finish();
			}
			startActivity(intent);
			break;
		case 3:
			// Here x ends one past the match. With B current in [A, B, C], x is 2 and C opens;
			// with C current x equals the list size and the last-chapter toast is shown.
			x = 0;
			for (Chapter z : book.chapters) {
				if (z.url.equals(chapter.url)) {
					x++;
					break;
				} else {
					x++;
				}
			}
			if (x >= book.chapters.size()) {
				Toast.makeText(this, getString(R.string.lastone),
						Toast.LENGTH_LONG).show();
				break;
			}
			 c = book.chapters.get(x);
			 intent = new Intent();
			intent.setClass(NovelReaderActivity.this, NovelReaderActivity.class);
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

				finish();
			}
			else {
				Bundle mBundle = new Bundle();
				mBundle.putString("ChapterUrl", c.url);
				mBundle.putString("From", "Other");
				intent.putExtras(mBundle);

				BookParcelable bookParcelable = new BookParcelable();
				bookParcelable.setBook(book);
				intent.putExtra("Book", bookParcelable);

				finish();
			}
			startActivity(intent);
			break;
		case 4:
			createAlertDialog();
			break;
		}
		return false;
	}

	/**
	 * Lists the saved bookmarks for this chapter's URL as numbered entries in the order
	 * getBookMarks returns them. Each stored value is a fraction of the content height, so
	 * choosing one scrolls to that fraction of the current height: 0.25 of a 6000-pixel page
	 * scrolls to 1500.
	 */
	private void createAlertDialog() {
		final BookMarkDBHandler handler = new BookMarkDBHandler(this);
		final ArrayList<Float> floats = handler.getBookMarks(chapter.url);
		String[] names = new String[floats.size()];
		for (int i = 0; i < floats.size(); ++i) {
			names[i] = this.getString(R.string.bookmark) + " "
					+ Integer.toString(i + 1);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.bookmark).setItems(names,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						float po = floats.get(which);
						textScrollView
								.scrollTo(0, (int) (textScrollView.getChildAt(0).getHeight()*po));
					}
				});
		builder.setPositiveButton(R.string.addbookmark,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 把当前位置添加为书签
						float p = (float) textScrollView.getScrollY()
								/ textScrollView.getChildAt(0).getHeight();
						// p is scrollY over content height, so 1500 of 6000 gives 0.25. It is
						// written into chapter.process first because addBookMark takes the
						// chapter, tagged BOOKMARK.
						chapter.process = p;
						handler.addBookMark(chapter, BookMarkDBHandler.BOOKMARK);
					}
				});
		builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();

	}

	/**
	 * Saves the reading position each time the screen leaves the foreground, as a PROCESS entry
	 * rather than a user bookmark.
	 */
	@Override
	public void onPause() {
		if (chapter != null) {
			float p = (float) textScrollView.getScrollY()
					/ textScrollView.getChildAt(0).getHeight();
			BookMarkDBHandler handler = new BookMarkDBHandler(this);
			chapter.process = p;
			handler.addBookMark(chapter, BookMarkDBHandler.PROCESS);
		}
		super.onPause();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		// The theme is set before any view is created. AutoTheme (default on) gives light from
		// 08:00 to 18:59 local time and dark otherwise, so hour 19 is already dark. Without it,
		// ThemeChoose 1 means dark, 0 (the default) means light, and any other value sets no theme
		// here.
		if (settings.getBoolean("AutoTheme", true)) {
			// 就获取小时数来看，如果小时数合适用白色的
			Calendar c = Calendar.getInstance(); // 获得本地时间
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if (hour < 19 && hour >= 8) {
				setTheme(android.R.style.Theme_Holo_Light);
			} else {// 否则用黑色的
				setTheme(android.R.style.Theme_Holo);
			}
		} else if (settings.getInt("ThemeChoose", 0) == 1) {
			setTheme(android.R.style.Theme_Holo);
		} else if (settings.getInt("ThemeChoose", 0) == 0) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		// The dialog cannot be cancelled, so it covers the screen until GetNovelSuccess or
		// GetNovelFail dismisses it.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		mDialog.setCancelable(false);
		text = new TextView(this);
		// Font size comes from preferences, with 16 as the default.
		text.setTextSize(settings.getInt("FontSize", 16));
		// LinkMovementMethod makes the [插画] links produced in GetNovelSuccess respond to taps.
		text.setClickable(true);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setOnClickListener(new ToggleBarListener(this));
		// The ScrollView exists before the text is shown, so ShowText can register the position
		// restore on it.
		textScrollView = new ScrollView(this);
		textScrollView.addView(text);
		setContentView(textScrollView);
		// 阅读界面开始时隐藏标题栏, 点击文字显示或隐藏
		actionBar = getActionBar();
		actionBar.hide();
		if (!already) {
			// The extras must carry From; "Other" also needs ChapterUrl and Book, and "Local"
			// needs Chapter and Book.
			Bundle bundle = getIntent().getExtras();
			from = bundle.getString("From");
			if (from.equals("Other")) {
				String url = bundle.getString("ChapterUrl");
				BookParcelable bookParcelable = bundle
						.getParcelable("Book");
				book = bookParcelable.getBook();
				// The fetch is asynchronous: its result returns through GetNovelSuccess or
				// GetNovelFail, which dismiss the dialog shown next.
				ServerManager.getInstance().getNovel(this, url);
				mDialog.show();
			} else if (from.equals("Local")) {
				ChapterParcelable chapterParcelable = bundle
						.getParcelable("Chapter");
				chapter = chapterParcelable.getChapter();
				BookParcelable bookParcelable = bundle
						.getParcelable("Book");
				book = bookParcelable.getBook();
				GetNovelSuccess(chapter);
			}
			already = true;

		} else {
			GetNovelSuccess(chapter);
		}
	}

	/**
	 * Html.ImageGetter that returns an empty placeholder at once for each img tag and fills it
	 * when the background download finishes. container must be the TextView holding the text,
	 * since it is cast back to one to refresh the layout.
	 */
	public class URLImageParser implements Html.ImageGetter {
		Context c;
		View container;

		public URLImageParser(View t, Context c) {
			this.c = c;
			this.container = t;
		}

		public Drawable getDrawable(String source) {
			URLDrawable urlDrawable = new URLDrawable();

			// get the actual source
			ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(
					urlDrawable);

			asyncTask.execute(source);

			// return reference to URLDrawable where I will change with actual
			// image from
			// the src tag
			return urlDrawable;
		}

		public class ImageGetterAsyncTask extends
				AsyncTask<String, Void, Drawable> {
			URLDrawable urlDrawable;

			public ImageGetterAsyncTask(URLDrawable d) {
				this.urlDrawable = d;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				return fetchDrawable(source);
			}

			@Override
			protected void onPostExecute(Drawable result) {
				// On failure the placeholder keeps zero size and draws nothing.
				if (result == null) {
					return;
				}
				// set the correct bound according to the result from HTTP call
				urlDrawable.setBounds(0, 0,
						0 + result.getIntrinsicWidth(), 0
								+ result.getIntrinsicHeight());

				// change the reference of the current drawable to the result
				// from the HTTP call
				urlDrawable.drawable = result;

				// lay the text out again, so the line holding the image takes its size
				TextView t = (TextView) URLImageParser.this.container;
				t.setText(t.getText());
			}

			/***
			 * Get the Drawable from URL
			 */
			public Drawable fetchDrawable(String urlString) {
				try {
					
					InputStream is = fetch(urlString);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The image is decoded at a quarter of its width and height, a sixteenth of
					// the pixels, so 800x1200 becomes 200x300. If decoding still runs out of
					// memory, or any other exception occurs, null is returned and the image stays
					// blank.
					options.inSampleSize = 4;
					Bitmap bmp = null;
					try {
						bmp = BitmapFactory.decodeStream(is, null, options);
					} catch (OutOfMemoryError e) {
						return null;
					}
					Drawable drawable = new BitmapDrawable(getResources(), bmp);
					
					drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(),
							0 + drawable.getIntrinsicHeight());
					return drawable;
				} catch (Exception e) {
					return null;
				}
			}

			/**
			 * Plain HTTP GET; the caller decodes the returned body stream directly.
			 */
			private InputStream fetch(String urlString)
					throws MalformedURLException, IOException {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlString);
				HttpResponse response = httpClient.execute(request);
				return response.getEntity().getContent();
			}
		}
	}

	/**
	 * Placeholder handed to Html.fromHtml. It draws nothing until onPostExecute sets drawable and
	 * its bounds, and after that it draws the downloaded image.
	 */
	public class URLDrawable extends BitmapDrawable {
		// the drawable that you need to set, you could set the initial drawing
		// with the loading image if you need to
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			// override the draw to facilitate refresh function later
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
