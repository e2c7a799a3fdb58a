package com.CalreZa.NovelReaderOld;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfigActivity extends PreferenceActivity
{
	        /**
	         * Other activities open the same preferences file through this constant, so changing
	         * it cuts them off from these settings.
	         */
	        public static final String PREFS_NAME = "NovelReaderOld";
			private SharedPreferences settings;
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	 
	        // Load the preferences from an XML resource
	        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        addPreferencesFromResource(R.xml.config);
	        setContentView(R.layout.config);
	        
	        // The widget keys from the XML differ from the stored keys, so "autologin" is saved as
	        // "AutoLogin". Each listener returns true, which also lets the widget keep its own
	        // value.
	        CheckBoxPreference autoLogin = (CheckBoxPreference) findPreference("autologin");
	        autoLogin.setChecked(settings.getBoolean("AutoLogin", true));
	        autoLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
	        	public boolean onPreferenceChange(Preference preference, Object newValue)
	        	{
	        		// Reopens the same named file on each change instead of using the settings
	        		// field.
	        		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putBoolean("AutoLogin", (Boolean) newValue);

	        		editor.commit();
	        		return true;
	        	}
	        });
	        
	        ListPreference fontList = (ListPreference) findPreference("fontsize");
	        // ListPreference holds strings, so the stored int is written as text, for example 16
	        // becomes "16", and parsed back to an int on change.
	        fontList.setValue(Integer.toString(settings.getInt("FontSize", 16)));
	        fontList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
	        	public boolean onPreferenceChange(Preference preference, Object newValue)
	        	{
	        		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		// Integer.parseInt throws on text that is not a number, so every entry value
	        		// in the font size list must be numeric.
	        		editor.putInt("FontSize", Integer.parseInt(newValue.toString()));
	        		editor.commit();
	        		return true;
	        	}
	        });
	        
	        
	        CheckBoxPreference autoTheme = (CheckBoxPreference) findPreference("EnableAutoThemeChange");
	        autoTheme.setChecked(settings.getBoolean("AutoTheme", true));
	        autoTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
	        	public boolean onPreferenceChange(Preference preference, Object newValue)
	        	{
	        		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putBoolean("AutoTheme", (Boolean) newValue);
	        		editor.commit();
	        		return true;
	        	}
	        });
	        
	        ListPreference ThemeChoose = (ListPreference) findPreference("themechoose");
	        ThemeChoose.setDefaultValue(settings.getInt("ThemeChoose", 0));
	        ThemeChoose.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
	        	public boolean onPreferenceChange(Preference preference, Object newValue)
	        	{
	        		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		// CollectActivity and HomeActivity only react to 0 (light) and 1 (dark) under
	        		// this key, and only when AutoTheme is off.
	        		editor.putInt("ThemeChoose", Integer.parseInt(newValue.toString()));
	        		editor.commit();
	        		return true;
	        	}
	        });
	        
	        CheckBoxPreference showImage = (CheckBoxPreference) findPreference("image");
	        showImage.setChecked(settings.getBoolean("ShowImage", true));
	        showImage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
	        	public boolean onPreferenceChange(Preference preference, Object newValue)
	        	{
	        		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putBoolean("ShowImage", (Boolean) newValue);
	        		editor.commit();
	        		return true;
	        	}
	        });
	        
	        // Builds an ACTION_SEND intent with a fixed recipient, a subject that includes the
	        // version resource, and a fill-in template body, then lets the user pick the app
	        // through a chooser.
	        Button feedback = (Button) findViewById(R.id.feedback);
	        feedback.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v)
	        	{
	        		Intent sendIntent = new Intent();  
	        		sendIntent.setType("plain/text");  
	        		sendIntent.setAction(Intent.ACTION_SEND);  

	        		sendIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] { "feedback@mail.example" } );
	        		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "轻国阅读 Android (2.3.3)" + getString(R.string.version)+ "的反馈信息"
	        				);
	        		sendIntent.putExtra(Intent.EXTRA_TEXT, "您的称呼：\n设备型号：\n设备版本：\n反馈信息：");
	        		ConfigActivity.this.startActivity(Intent.createChooser(sendIntent, "发送邮件..."));
	        	}
	        });
	        
	        // Opens AboutActivity on top of this screen.
	        Button about = (Button) findViewById(R.id.aboutbutton);
	        about.setOnClickListener(new View.OnClickListener()
	        {
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(ConfigActivity.this, AboutActivity.class);
					startActivity(intent);
				}
	        	
	        });

	        TextView copyright = (TextView) findViewById(R.id.copyrighttext);
	        copyright.setText("轻国阅读 Android版\n" + getString(R.string.version)+"\n Sample Works 荣誉出品");
	        
	    }
}
