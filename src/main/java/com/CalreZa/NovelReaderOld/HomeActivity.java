/*
 * Main menu that lists the app's sections and opens one activity for each tapped row. The list
 * depends on ServerManager's status flag: when false, the title shows the guest label and eight
 * entries appear; when true, the title shows the stored UserName and a favourites entry is added
 * at the top, shifting every other entry down by one. The click handler repeats the same branching
 * so each position maps to its screen, and the options menu offers logout only when status is
 * true. The theme choice and the bottom ad strip follow the same steps as CollectActivity.
 */
package com.CalreZa.NovelReaderOld;

import Server.ServerManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.Calendar;

import net.youmi.android.AdView;

public class HomeActivity extends Activity{
	
	private ListView listView;
	private ArrayAdapter<String> items;
	private String[] str;
	
	/**
	 * Positions must follow the order of str built in onCreate. For example, position 4 opens
	 * IndexActivity for a guest but AnimateListActivity when status is true. Positions past the
	 * last entry do nothing.
	 */
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
        	if(ServerManager.getInstance().status==false)
        	{
            	if(position==0)
            		GoToNewestNovels();
            
            	else if(position==1)
            		GoToTopSeries();

            	else if(position==2)
            		GoToRecommandSeries();

            	else if(position==3)
            		GoToAnimateSeries();

            	else if(position==4)
            		GoToIndex();

            	else if(position==5)
            		GoToSearch();

            	else if(position==6)
            		GoToLocal();

            	else if(position==7)
            		GoToConfig();
        	}	
        	else
        	{
            	if(position==0)
            		GoToCollect();
            	
            	else if(position==1)
            		GoToNewestNovels();
            
            	else if(position==2)
            		GoToTopSeries();

            	else if(position==3)
            		GoToRecommandSeries();

            	else if(position==4)
            		GoToAnimateSeries();

            	else if(position==5)
            		GoToIndex();

            	else if(position==6)
            		GoToSearch();

            	else if(position==7)
            		GoToLocal();

            	else if(position==8)
            		GoToConfig();
        	}
        }
    };
    
    /**
     * Reachable only from the logged-in list, where it is row 0.
     */
    public void GoToCollect()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, CollectActivity.class);
    	startActivity(intent);
    }
    
    public void GoToNewestNovels()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, NewestActivity.class);
    	startActivity(intent);
    }
    
    public void GoToTopSeries()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, TopListActivity.class);
    	startActivity(intent);
    }
    
    public void GoToRecommandSeries()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, RecommandListActivity.class);
    	startActivity(intent);
    }
    
    public void GoToAnimateSeries()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, AnimateListActivity.class);
    	startActivity(intent);
    }
    
    public void GoToIndex()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, IndexActivity.class);
    	startActivity(intent);
    }
    
    public void GoToSearch()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, SearchActivity.class);
    	startActivity(intent);
    }
    
    public void GoToLocal()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, LocalActivity.class);
    	startActivity(intent);
    }
    
    public void GoToConfig()
    {
    	Intent intent  = new Intent(); 
    	intent.setClass(HomeActivity.this, ConfigActivity.class);
    	startActivity(intent);
    }
    
    /**
     * The logout item's id, which onOptionsItemSelected matches on.
     */
    private static final int LOGOUT = Menu.FIRST+1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
        // Returning false when status is false means no options menu is shown at all.
        if (ServerManager.getInstance().status==true)
        {
        	menu.add(0, LOGOUT, 1, getString(R.string.logout)).setIcon(R.drawable.button_logout);
        	return true;
        }
        
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) 
        {
            // Overwrites the saved UserName, PassWord and SafeAnswer with empty strings and
            // SafeQuestion with 0, so nothing is left for an automatic login. It then calls
            // ServerManager's Logout, opens MainActivity and finishes this screen so Back does not
            // return to the logged-in menu.
            case LOGOUT:
            {
            	 SharedPreferences settings;
     			settings = getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
     			final SharedPreferences.Editor editor = settings.edit();
     			try
     			{
     				editor.putString("UserName", "");
     				editor.putString("PassWord", "");
     				editor.putInt("SafeQuestion", 0);
     				editor.putString("SafeAnswer", "");
    
     				editor.commit();
     			}
     			catch(Exception e)
     			{
     				e.printStackTrace();
     			}

     			ServerManager.getInstance().Logout();
     			Toast.makeText(HomeActivity.this, getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
     			Intent intent = new Intent();
     			intent.setClass(HomeActivity.this, MainActivity.class);
     			startActivity(intent);
     			finish();
            }
            
            break;
        }
        
        // Returns false in every case, including after logout.
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        SharedPreferences settings;
		settings = this.getSharedPreferences(ConfigActivity.PREFS_NAME, MODE_PRIVATE);
		
		// Same rule as CollectActivity: the light theme from 8:00 up to 18:59, otherwise dark,
		// unless AutoTheme is off and ThemeChoose decides. It runs before setContentView.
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
			if(settings.getInt("ThemeChoose", 0)==1)
				setTheme(android.R.style.Theme_Black);
			else if(settings.getInt("ThemeChoose", 0)==0)
				setTheme(android.R.style.Theme_Light);
		}
        
		listView = new ListView(this);
		listView.setClickable(true);
		// The entries here are built once per creation, and the click handler maps positions using
		// the status value read at click time.
		if(ServerManager.getInstance().status==false)
		{
			this.setTitle(getString(R.string.app_name) + " ("+getString(R.string.guest)+")");
			str = new String[] { getString(R.string.newest),getString(R.string.hotest),getString(R.string.recommand), getString(R.string.animation),getString(R.string.index),getString(R.string.search),getString(R.string.local), getString(R.string.setting)};
		}
		else
		{
			this.setTitle(getString(R.string.app_name) + " ("+ settings.getString("UserName", "") +")");
			str = new String[] { getString(R.string.mycollect),getString(R.string.newest),getString(R.string.hotest),getString(R.string.recommand), getString(R.string.animation),getString(R.string.index),getString(R.string.search),getString(R.string.local),getString(R.string.setting)};
		}
		// Each entry is shown with a single-text row layout from the platform.
		items=new ArrayAdapter<String>(HomeActivity.this,android.R.layout.simple_expandable_list_item_1,str);   
		
		listView.setAdapter(items);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setGravity(Gravity.TOP);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        // Keeps the last menu row above the 50-pixel ad strip aligned to the bottom.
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
        
       // The listener is attached after the layout is set and routes taps through the position
       // mapping above.
       listView.setOnItemClickListener(mMessageClickedHandler);
    }
}
