package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;

/** The settings, the theme rule, feedback and about. */
public class ConfigTest extends AppTest {
	private boolean change(Preference p, Object value) {
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	@Test
	public void settingsAreStoredUnderTheNamesTheScreensReadAndTheChosenThemeIsApplied() {
		ConfigActivity config = start(ConfigActivity.class, new Intent());
		Preference autologin = config.findPreference("autologin");
		Preference fontsize = config.findPreference("fontsize");
		Preference autotheme = config.findPreference("EnableAutoThemeChange");
		Preference theme = config.findPreference("themechoose");
		Preference image = config.findPreference("image");
		assertTrue(autologin instanceof CheckBoxPreference && image instanceof CheckBoxPreference);
		assertTrue(fontsize instanceof ListPreference && theme instanceof ListPreference);
		assertEquals("16", ((ListPreference) fontsize).getValue());

		assertTrue(change(autologin, false));
		assertTrue(change(fontsize, ((ListPreference) fontsize).getEntryValues()[4]));
		assertTrue(change(autotheme, false));
		assertTrue(change(theme, ((ListPreference) theme).getEntryValues()[1]));
		assertTrue(change(image, true));

		SharedPreferences prefs = app().getSharedPreferences(ConfigActivity.PREFS_NAME, Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("AutoLogin", true));
		assertEquals(20, prefs.getInt("FontSize", 0));
		assertFalse(prefs.getBoolean("AutoTheme", true));
		assertEquals(1, prefs.getInt("ThemeChoose", 0));
		assertTrue(prefs.getBoolean("ShowImage", false));
		assertEquals(android.R.style.Theme_Black, start(HomeActivity.class, new Intent()).getThemeResId());
		prefs.edit().putInt("ThemeChoose", 0).commit();
		assertEquals(android.R.style.Theme_Light, start(LocalActivity.class, new Intent()).getThemeResId());
	}

	@Test
	public void feedbackOffersAMailChooserAndAboutOpensTheAboutScreen() {
		ConfigActivity config = start(ConfigActivity.class, new Intent());
		config.findViewById(R.id.feedback).performClick();
		Intent chooser = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

		config.findViewById(R.id.aboutbutton).performClick();
		AboutActivity about = next(config, AboutActivity.class);
		assertTrue(views(about, android.widget.TextView.class).get(0).getText().toString()
				.contains(app().getString(R.string.version)));
	}
}
