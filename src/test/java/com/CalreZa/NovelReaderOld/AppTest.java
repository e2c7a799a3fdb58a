/*
 * Base class and helpers for the Robolectric tests. startSite starts one NovelSite on port 0, left
 * for the system to choose, and publishes its base url in the novelreader.site system property.
 * Later test classes in the same JVM see the property and reuse that server. newServerManager
 * clears ServerManager's singleton before every test. The static helpers start activities, tap
 * rows and buttons, and follow each started Intent, while waitFor spins the main looper until
 * answers from other threads have arrived.
 */
package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Module.Book;
import Module.Chapter;

import Server.ServerManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import site.NovelSite;

/**
 * Runs the app under Robolectric against the site stand-in, started once per JVM before
 * ServerManager is loaded; each test gets a new ServerManager (no login, nothing fetched).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static NovelSite site;

	@BeforeClass
	public static void startSite() throws Exception {
		// Only the first class to run starts the server. The property lasts for the whole JVM, and
		// site is static.
		if (System.getProperty("novelreader.site") == null) {
			site = NovelSite.start(0);
			System.setProperty("novelreader.site", site.base());
		}
	}

	/** Runs r while the site cannot be reached, then starts it again on its port (with no sessions). */
	public static void withSiteDown(Runnable r) throws Exception {
		site.stop();
		try {
			r.run();
		} finally {
			// Restarts on the port already held in ServerManager.MAINSERVER, so the address the
			// app uses reaches the server again.
			site = NovelSite.start(URI.create(ServerManager.MAINSERVER).getPort());
		}
	}

	@Before
	public void newServerManager() throws Exception {
		// Nulling the private static field lets the next test start without the earlier test's
		// ServerManager.
		Field f = ServerManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The activity that from started last, checked to be a c, and started. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		// getNextStartedActivity consumes the Intent, so each started activity is taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	/** Runs the main looper until cond holds (server answers arrive on other threads). */
	public static void waitFor(BooleanSupplier cond) {
		// Deadline of 15 seconds. Each round runs the main looper, checks cond, then sleeps 20 ms
		// so other threads can post.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// cond is checked right after idle, so an answer posted just before the deadline is
			// still seen.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of type c under the activity's content, in layout order. */
	public static <T extends View> List<T> views(Activity a, Class<T> c) {
		List<T> found = new ArrayList<T>();
		collect(a.getWindow().getDecorView(), c, found);
		return found;
	}

	private static <T extends View> void collect(View v, Class<T> c, List<T> found) {
		// Depth-first, parent before children, which gives layout order.
		if (c.isInstance(v)) {
			found.add(c.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), c, found);
			}
		}
	}

	public static ListView list(Activity a) {
		// The first ListView under the decor view. It throws when the activity has none.
		return views(a, ListView.class).get(0);
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The text of view id in list row pos, as the adapter shows it. */
	public static String row(ListView lv, int pos, int id) {
		// Builds a new row view with no recycled view, so the result does not depend on what the
		// list has laid out.
		return text(lv.getAdapter().getView(pos, null, lv).findViewById(id));
	}

	public static void tap(ListView lv, int pos) {
		shadowOf(lv).performItemClick(pos);
	}

	/** Long-presses list row pos and picks context menu item, as the framework does. */
	public static void longPress(ListView lv, int pos, int item) {
		// Children index only the visible rows, so the child's index is pos minus the first
		// visible position.
		waitFor(() -> lv.getChildCount() > pos);
		lv.showContextMenuForChild(lv.getChildAt(pos - lv.getFirstVisiblePosition()));
		// The latest dialog is taken to be the context menu that was just shown.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		idle();
	}

	public static Button button(Activity a, int textId) {
		for (Button b : views(a, Button.class)) {
			// Matches the button's exact text against the string resource.
			if (text(b).equals(a.getString(textId))) {
				return b;
			}
		}
		throw new AssertionError("no button " + a.getString(textId));
	}

	/** Fills the login form (question 0: none) and taps login. */
	public static MainActivity typeLogin(String user, String password, int question, String answer) {
		MainActivity main = start(MainActivity.class, new Intent());
		List<EditText> fields = views(main, EditText.class);
		fields.get(0).setText(user);
		fields.get(1).setText(password);
		if (question != 0) {
			button(main, R.string.q0).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(question);
			fields.get(2).setText(answer);
		}
		button(main, R.string.login).performClick();
		return main;
	}

	public static HomeActivity login() {
		// Fixed credentials. It waits for any started activity and then checks that it is
		// HomeActivity.
		MainActivity main = typeLogin("reader", "read123", 0, "");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, HomeActivity.class);
	}

	public static <T extends Activity> T openFromList(Activity a, int pos, Class<T> c) {
		ListView lv = list(a);
		// Lists fill only after the server answers, so it waits for the adapter to reach row pos
		// before tapping.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > pos);
		tap(lv, pos);
		return next(a, c);
	}

	/** Book detail of book pos of series id, reached through the series page. */
	public static BookDetailActivity detail(int series, int pos) {
		// The series page is addressed by a url built from WEBSITE, e.g. vollist/1.html for series
		// 1.
		Intent intent = new Intent().putExtra("SerieUrl", ServerManager.WEBSITE + "vollist/" + series + ".html");
		return openFromList(start(SerieActivity.class, intent), pos, BookDetailActivity.class);
	}

	public static void waitForToast(int textId) {
		waitFor(() -> app().getString(textId).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting means a later wait for the same text does not match this old toast.
		ShadowToast.reset();
	}

	/**
	 * Chapter i gets url url#i, title 第i章, and 200 lines, each a newline, the title, 第, the line
	 * number and 行. E.g. book("u1", "一", 2) gives chapter 1 the url u1#1 and last line 第1章 第199行.
	 */
	public static Book book(String url, String name, int chapters) {
		Book b = new Book();
		b.url = url;
		b.name = name;
		b.title = name;
		b.abstruct = name + "简介";
		for (int i = 0; i < chapters; i++) {
			Chapter c = new Chapter();
			c.url = url + "#" + i;
			c.title = "第" + i + "章";
			StringBuilder txt = new StringBuilder();
			for (int line = 0; line < 200; line++) {
				txt.append("\n").append(c.title).append(" 第").append(line).append("行");
			}
			c.txt = txt.toString();
			b.chapters.add(c);
		}
		return b;
	}
}
