package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.CryptStore;

import Server.ServerManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Log in, auto-login, guest, register, the home menu and logout. */
public class LoginTest extends AppTest {
	private SharedPreferences prefs() {
		return app().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void launcherShowsTheLoginFormAndTheQuestionChooserShowsTheAnswerBox() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity main = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		List<EditText> fields = views(main, EditText.class);
		assertEquals(3, fields.size());
		View answerBox = (View) fields.get(2).getParent();
		assertEquals(View.GONE, answerBox.getVisibility());
		button(main, R.string.login);
		button(main, R.string.guest);

		button(main, R.string.q0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(View.VISIBLE, answerBox.getVisibility());
		button(main, R.string.q3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.GONE, answerBox.getVisibility());
	}

	@Test
	public void loginWithQuestionSavesTheLoginEncryptedAndOpensTheUsersHome() throws Exception {
		MainActivity main = typeLogin("书虫小白", "shuchong8", 3, "橘猫");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomeActivity home = next(main, HomeActivity.class);

		assertEquals("书虫小白", prefs().getString("UserName", ""));
		assertNotEquals("shuchong8", prefs().getString("PassWord", ""));
		assertEquals("shuchong8", CryptStore.getInstance().decrypt(prefs().getString("PassWord", "")));
		assertEquals(3, prefs().getInt("SafeQuestion", 0));
		assertEquals("橘猫", CryptStore.getInstance().decrypt(prefs().getString("SafeAnswer", "")));
		ListView lv = list(home);
		assertEquals(9, lv.getAdapter().getCount());
		assertEquals(app().getString(R.string.mycollect), lv.getAdapter().getItem(0));
		tap(lv, 0);
		assertEquals(CollectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOrEmptyFieldFails() throws Exception {
		MainActivity main = typeLogin("reader", "wrong", 0, "");
		waitForToast(R.string.loginfail);
		typeLogin("reader", "", 0, "");
		waitForToast(R.string.loginfail);
		typeLogin("书虫小白", "shuchong8", 3, "狗");
		waitForToast(R.string.loginfail);
		withSiteDown(() -> {
			typeLogin("reader", "read123", 0, "");
			waitForToast(R.string.loginfail);
		});
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("", prefs().getString("UserName", ""));
	}

	@Test
	public void savedLoginLogsInAtStartOnlyWhenAutoLoginIsOn() throws Exception {
		prefs().edit().putBoolean("FirstTime", true).putBoolean("AutoLogin", false)
				.putString("UserName", "reader").putString("PassWord", CryptStore.getInstance().encrypt("read123"))
				.putInt("SafeQuestion", 0).putString("SafeAnswer", CryptStore.getInstance().encrypt("")).commit();
		start(MainActivity.class, new Intent());
		assertNull(ShadowDialog.getLatestDialog());

		prefs().edit().putBoolean("AutoLogin", true).commit();
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		next(main, HomeActivity.class);
		assertTrue(ServerManager.getInstance().status);
	}

	@Test
	public void guestHomeHasEightEntriesEachOpeningItsScreen() {
		MainActivity main = start(MainActivity.class, new Intent());
		button(main, R.string.guest).performClick();
		HomeActivity home = next(main, HomeActivity.class);
		assertTrue(home.getTitle().toString().contains(app().getString(R.string.guest)));
		assertFalse(home.onCreateOptionsMenu(new RoboMenu(home)));
		Class<?>[] screens = { NewestActivity.class, TopListActivity.class, RecommandListActivity.class,
				AnimateListActivity.class, IndexActivity.class, SearchActivity.class, LocalActivity.class,
				ConfigActivity.class };
		ListView lv = list(home);
		assertEquals(screens.length, lv.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			tap(lv, i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void registerOpensTheSitesRegisterPage() {
		MainActivity main = start(MainActivity.class, new Intent());
		button(main, R.string.register).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().contains("register"));
	}

	@Test
	public void logoutClearsTheSavedLoginAndReturnsToLogin() {
		HomeActivity home = login();
		RoboMenu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));
		home.onOptionsItemSelected(menu.getItem(0));

		assertEquals("", prefs().getString("UserName", "x"));
		assertEquals("", prefs().getString("PassWord", "x"));
		assertFalse(ServerManager.getInstance().status);
		assertTrue(home.isFinishing());
		waitForToast(R.string.loginsuccess);
		next(home, MainActivity.class);
	}
}
