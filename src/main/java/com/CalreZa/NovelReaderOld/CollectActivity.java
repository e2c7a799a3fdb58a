/*
 * Shows the books held in ServerManager's favorBookList and lets the user open, remove or download
 * each one. onCreate either builds the list at once, when ServerManager's homePageStatus is
 * already true, or calls GetHomePage and waits behind a progress dialog for GetFavorSuccess or
 * GetFavorFail. Delete and download requests go to ServerManager with this activity as the
 * listener, and every callback moves to the UI thread with runOnUiThread before touching views or
 * dialogs. Clicks and context-menu choices look up books by row position in favorBookList, so the
 * adapter must always be built over that same list.
 */
package com.CalreZa.NovelReaderOld;

import Database.BookDBHandler;

import Module.Book;

import Server.AsyncImageLoader;
import Server.FavorDeleteListener;
import Server.FavorListener;
import Server.GetAllChaptersListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.AdView;

public class CollectActivity extends Activity implements FavorListener,  FavorDeleteListener, GetAllChaptersListener
{
	/**
	 * mDialog covers the first load and is created once in onCreate; saveDialog is created anew
	 * for each download, so the download callbacks dismiss the most recent one.
	 */
	private ProgressDialog mDialog,saveDialog;
	private ListView listView;
	private String[] str;
	/**
	 * Set by GetAllChaptersSuccess before the hop to the UI thread, so the queued runnable saves
	 * the book just returned.
	 */
	private Book book;
	private MyImageAndTextListAdapter listAdapter;
	
	/**
	 * Listener callback for the first load: rebuilds the list from favorBookList and then closes
	 * the non-cancelable loading dialog, both on the UI thread.
	 */
	public void GetFavorSuccess()
	{
		runOnUiThread(new Runnable(){
			public void run(){
				CreateList();
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * The list keeps no adapter here, so the screen stays empty apart from the toast.
	 */
	public void GetFavorFail()
	{
		runOnUiThread(new Runnable(){
			public void run(){
				mDialog.dismiss();
				Toast.makeText(CollectActivity.this, getString(R.string.loadfail), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Rebuilds the adapter so the removed book's cached row is not shown again at its old
	 * position.
	 */
	public void FavorDeleteSuccess()
	{
		runOnUiThread(new Runnable(){
			public void run(){
				CreateList();
				Toast.makeText(CollectActivity.this, getString(R.string.deletesuccess), Toast.LENGTH_LONG).show();		
			}
		});
	}
	
	/**
	 * The list is left unchanged, so the book still appears.
	 */
	public void FavorDeleteFail()
	{
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(CollectActivity.this, getString(R.string.deletefail), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * On success the full book is written to the local database through BookDBHandler.addBook, and
	 * only then is the saving dialog closed.
	 */
	public void GetAllChaptersSuccess(Book newBook)
	{
		book = newBook;
		runOnUiThread(new Runnable(){
			public void run(){
				BookDBHandler db = new BookDBHandler(CollectActivity.this);
				db.addBook(book);
				saveDialog.dismiss();
				Toast.makeText(CollectActivity.this, getString(R.string.savetolocalsuccess), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void GetAllChaptersFail()
	{
		runOnUiThread(new Runnable(){
			public void run(){
				saveDialog.dismiss();
				Toast.makeText(CollectActivity.this, getString(R.string.savetolocalfail), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Sets a new adapter over favorBookList after a load or a delete, so no row cached by position
	 * shows a favourite that is gone.
	 */
	private void CreateList()
	{
		 listView.setAdapter(getAdapter());
	}
	
	/**
	 * The adapter is built directly over favorBookList, with an empty row cache.
	 */
	private MyImageAndTextListAdapter getAdapter()
	{
		listAdapter = new MyImageAndTextListAdapter(this, ServerManager.getInstance().favorBookList);
		return listAdapter;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings;
		settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		
		// setTheme has to run before setContentView to take effect. With AutoTheme on (the
		// default), hours 8 to 18 give the light theme and any other hour the dark one, so 7:59
		// and 19:00 both give Theme_Black.
		if(settings.getBoolean("AutoTheme", true)==true)
		{
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			if(hour<19 && hour>=8)
			{
				setTheme(android.R.style.Theme_Light);
			}
			else
				setTheme(android.R.style.Theme_Black);
		}
		else
		{
			// With AutoTheme off, ThemeChoose 1 picks dark and 0 (the default) picks light; any
			// other value sets no theme here.
			if(settings.getInt("ThemeChoose", 0)==1)
				setTheme(android.R.style.Theme_Black);
			else if(settings.getInt("ThemeChoose", 0)==0)
				setTheme(android.R.style.Theme_Light);
		}
        
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.isloading));
		mDialog.setCancelable(false);
		
		listView = new ListView(this);
		listView.setClickable(true);

		// When the home page is already loaded, favorBookList is used as is and no request or
		// dialog is needed.
		if(ServerManager.getInstance().homePageStatus==true)
		{
			CreateList();
		}
		else
		{
			// The dialog cannot be cancelled, so it stays up until GetFavorSuccess or GetFavorFail
			// dismisses it.
			ServerManager.getInstance().GetHomePage(this);
			mDialog.show();
		}

        RelativeLayout layout = new RelativeLayout(this);
        layout.setGravity(Gravity.TOP);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        // The 50-pixel bottom padding matches the ad strip's height set below, so the last row is
        // not hidden behind it.
        listView.setPadding(0, 0, 0, 50);
        layout.addView(listView);
        
        //广告
        net.youmi.android.AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);   
        net.youmi.android.AdView adView = new AdView(this);
        LayoutParams adLayout = new LayoutParams(LayoutParams.FILL_PARENT,50);
        adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(adLayout);
        adView.setGravity(Gravity.BOTTOM);

        layout.addView(adView);
        setContentView(layout);
        
        listView.setOnItemClickListener(mMessageClickedHandler);
        // The menu item ids 0 and 1 added here are the cases that onContextItemSelected switches
        // on.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu conMenu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		          AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		          Book book = ServerManager.getInstance().favorBookList.get(aInfo.position);

		          conMenu.setHeaderTitle(getString(R.string.wanttodo)+"《"+book.name+"》");
		          conMenu.add(0, 0, 0, getString(R.string.deletecollect));
		          conMenu.add(0, 1, 1, getString(R.string.download));
			}
        });
    }
    
    /**
     * Reads the row position from the menu info and looks the book up again in favorBookList. It
     * returns true for every item id, handled or not.
     */
    public boolean onContextItemSelected(MenuItem aItem)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        Book book;

        switch(aItem.getItemId())
        {
        	case 0: //delete collect
        	{
        		book = ServerManager.getInstance().favorBookList.get(menuInfo.position);
        		// Only the request is sent here; the list is refreshed later in
        		// FavorDeleteSuccess.
        		ServerManager.getInstance().deleteCollect(book.bookid,this);
        		break;
        	}
        	
        	case 1: //download to local
        	{
        		book = ServerManager.getInstance().favorBookList.get(menuInfo.position);
        		// The chapter request starts before the dialog is built, and its result arrives
        		// through GetAllChaptersSuccess or GetAllChaptersFail, which dismiss saveDialog.
        		ServerManager.getInstance().GetAllChapters(this,book);
        		
        		saveDialog = new ProgressDialog(this);
        		saveDialog.setMessage(getString(R.string.saving));
        		saveDialog.setCancelable(false);
        		
        		saveDialog.show();
        		break;
        	}
        }
          return true;
    }
    
    private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
        	OpenBookDetail(position);
        }
    };
    
    /**
     * Sends only the source tag "Collect" and the row index, not the book itself, so the receiving
     * screen has to resolve the position on its own.
     */
    public void OpenBookDetail(int position)
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(CollectActivity.this, BookDetailActivity.class);
    	Bundle mBundle = new Bundle(); 
    	mBundle.putString("From", "Collect");
    	mBundle.putInt("Num", position);
    	intent.putExtras(mBundle);
    	startActivity(intent);
    }
    
    /**
     * Passing 0 as the resource id is harmless because getView inflates R.layout.bookitem itself.
     */
    class MyImageAndTextListAdapter extends ArrayAdapter<Book> 
    {

		private  AsyncImageLoader imageLoader = new AsyncImageLoader();
		
		/**
		 * Caches one row per position and ignores convertView, so each row is inflated and its
		 * cover requested once for this adapter's lifetime. A new adapter starts with an empty
		 * cache.
		 */
		private Map<Integer, View> viewMap = new HashMap<Integer, View>();

		public MyImageAndTextListAdapter(Activity context, List<Book> newsList) 
		{
			super(context, 0, newsList);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View rowView = viewMap.get(position);
			if (rowView == null) 
			{
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
				rowView = inflater.inflate(R.layout.bookitem, null);
				Book newsBean = getItem(position);
				TextView textView = (TextView) rowView.findViewById(R.id.title);
				textView.setText(newsBean.name);
				TextView author = (TextView) rowView.findViewById(R.id.author);
				author.setText(newsBean.author);
				final ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
				// The callback captures this row's ImageView, so the drawable lands in the row
				// that asked for it even if it arrives later.
				imageLoader.loadDrawable(newsBean.image,
						new AsyncImageLoader.ImageCallback() {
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
