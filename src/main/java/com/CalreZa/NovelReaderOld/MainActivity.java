/*
 * Login screen built entirely in code. It writes default settings on first run, applies the theme,
 * and lays out username and password fields, a security question picker with its answer field, and
 * login, register and guest buttons. Every login, whether started by the button or automatically
 * from saved settings, goes through ServerManager.loginProcess with this activity as the
 * LoginListener. LoginSuccessful saves the credentials unless the attempt was automatic, then
 * moves to HomeActivity and closes this screen. LoginFail clears autoLogin so that the next manual
 * success saves what was typed. Guest mode opens HomeActivity without logging in.
 */
package com.CalreZa.NovelReaderOld;

import Database.CryptStore;

import Server.LoginListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class MainActivity extends Activity implements LoginListener {

	/**
	 * Name of the preferences file, which the other activities also read, so theme and login
	 * settings are shared across screens.
	 */
	public static final String PREFS_NAME = "NovelReaderOld"; //硬件保存设置值用的key
	private EditText username; // 用户名文字框
	private EditText password; // 密码文字框
	private EditText safe; //安全问题文字框
	private Button select; // 安全问题选择按钮
	private LinearLayout SL; //隐藏安全问题文字框的layout
	private Button login; // 登陆按钮
	private Button register; // 注册按钮
	private Button guest; //游客登陆按钮
	private ProgressDialog mDialog; //进度条

	/**
	 * Index into the question list; 0 means no question and keeps the answer field hidden.
	 */
	private int safeQuestion = 0; //用户选择的安全问题的序数
	/**
	 * True while a login started from saved settings is in progress; it stops LoginSuccessful from
	 * saving the same values again.
	 */
	private boolean autoLogin; //是否自动登陆

	//登陆按钮被点击时 开始登陆验证
	class LoginClickListener implements View.OnClickListener {
		/**
		 * Receives the login result; the activity passes itself in.
		 */
		LoginListener delegate;

		public LoginClickListener(LoginListener listener) {
			this.delegate = listener;

		}

		@Override
		public void onClick(View v) {

			// The request is sent first and the dialog shown after it; LoginSuccessful or
			// LoginFail dismisses the dialog.
			ServerManager.getInstance().loginProcess(
					username.getText().toString(),
					password.getText().toString(),
					safeQuestion,
					safe.getText().toString(),
					this.delegate);
			mDialog.show();
		}
	}

	//弹出选择安全问题对话框
	class AlertClickListener implements View.OnClickListener {
		/**
		 * Built when the listener is constructed in onCreate. The picked index becomes
		 * safeQuestion, so the order of this array defines the question number sent at login.
		 */
		private String areas[] = {
				getString(R.string.q0),
				getString(R.string.q1),
				getString(R.string.q2),
				getString(R.string.q3),
				getString(R.string.q4),
				getString(R.string.q5),
				getString(R.string.q6),
				getString(R.string.q7) };

		@Override
		public void onClick(View v) {

			new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.selectq))
					.setItems(areas, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							select.setText(areas[which]);
							// Choice 0 hides the answer field. Any other choice shows the field
							// and records the index.
							if (which == 0) {
								safeQuestion = 0;
								SL.setVisibility(View.GONE);//隐藏安全问题文字框
							} else {
								safeQuestion = which;
								SL.setVisibility(View.VISIBLE); //显示安全问题文字框
							}
						}
					}
					).show();
		}
	}

	//ServerManager进行登陆验证时的回电 返回成功
	@Override
	public void LoginSuccessful() {
		runOnUiThread(new Runnable() {
			public void run() { //到主线程进行
				//登陆成功后将登陆信息保存
				if (!autoLogin) {
					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					try {
						editor.putString("UserName", username.getText()
								.toString());
						// The username is stored as typed, while the password and answer pass
						// through CryptStore.encrypt first. If encrypt throws, commit is not
						// reached and nothing from this attempt is saved.
						editor.putString("PassWord", CryptStore.getInstance()
								.encrypt(password.getText().toString()));
						editor.putInt("SafeQuestion", safeQuestion);
						editor.putString("SafeAnswer", CryptStore.getInstance()
								.encrypt(safe.getText().toString()));
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The dialog closes and a toast shows before ChangeActivity finishes this
				// activity.
				mDialog.dismiss();
				ShowMessage(getString(R.string.loginsuccessful));
				ChangeActivity(); //进入主页

			}
		});

	}

	//ServerManager进行登陆验证时的回电 返回失败
	@Override
	public void LoginFail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDialog.dismiss();
				ShowMessage(getString(R.string.loginfail));

				// Reset so that a later manual login which succeeds saves the typed details.
				autoLogin = false;
			}
		});

	}

	public void ShowMessage(String s) {
		Toast.makeText(this,
				s,
				Toast.LENGTH_LONG).show();
	}

	//切换到主页
	public void ChangeActivity() {

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from the home screen
		// does not return here.
		finish();

	}

	//切换到主页 游客模式
	public void ChangeActivityWithoutLogin() {

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, HomeActivity.class);
		// Unlike ChangeActivity, this does not finish the activity, so Back from the home screen
		// returns to the login form.
		startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//读取设定保存的颜色设定等
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);//其他地方调用这个,所以这里是static
		// FirstTime reads false only until these defaults are committed, so the block is skipped
		// on later launches that use the same preferences.
		if (!settings.getBoolean("FirstTime", false)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("AutoTheme", true); //一系列默认设定
			editor.putBoolean("AutoLogin", true);
			editor.putBoolean("ShowImage", false);
			editor.putInt("ThemeChoose", 0);
			editor.putInt("FontSize", 16);
			editor.putBoolean("FirstTime", true);
			editor.commit();//保存设定值

		}

		// With AutoTheme on, hours 8 through 18 give Theme_Light and any other hour, such as 7 or
		// 19, gives Theme_Black. With it off, ThemeChoose 1 is dark and 0 is light. The theme is
		// set before setContentView so the built views use it.
		if (settings.getBoolean("AutoTheme", true)) { //根据设定决定值
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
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

		// 创建屏幕布局
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP);
		setContentView(layout);

		// Logo图
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.logo);

		layout.addView(logo, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		logo.setAdjustViewBounds(true);

		// 登录用户的显示布局
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(ll);

		// 用户名文字
		TextView usernameLabel = new TextView(this);
		usernameLabel.setText(getString(R.string.username));
		usernameLabel.setGravity(Gravity.CENTER);
		usernameLabel.setTextSize(20);
		ll.addView(usernameLabel);

		// 用户名文字框
		LinearLayout LB = new LinearLayout(this);
		LB.setOrientation(LinearLayout.HORIZONTAL);
		LB.setGravity(Gravity.CENTER);
		ll.addView(LB);

		username = new EditText(this);
		username.setMinWidth(400);
		username.setMaxWidth(600);
		username.setGravity(Gravity.CENTER);
		// On Enter, the field's input type becomes TYPE_NULL, which stops the soft keyboard from
		// opening for it. Returning false still lets the key reach the default handling.
		username.setOnKeyListener(new View.OnKeyListener() { //用户在输入框中按了回车键 证明输入完成

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the key event continue to the default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					username.setInputType(InputType.TYPE_NULL);//设置成不弹出输入法
				}
				return false;
			}
		});
		LB.addView(username);

		// 密码文字
		TextView passwordLabel = new TextView(this);
		passwordLabel.setText(getString(R.string.password));
		passwordLabel.setGravity(Gravity.CENTER);
		passwordLabel.setTextSize(20);
		ll.addView(passwordLabel);

		// 密码文字框
		LinearLayout PB = new LinearLayout(this);
		PB.setOrientation(LinearLayout.HORIZONTAL);
		PB.setGravity(Gravity.CENTER);
		ll.addView(PB);

		password = new EditText(this);
		password.setMinWidth(400);
		password.setMaxWidth(600);
		password.setGravity(Gravity.CENTER);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //设置输入为密码
		password.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Sets the same password type again, so the text stays masked after Enter.
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				return false;
			}
		});
		PB.addView(password);

		// 安全问题选择按钮
		LinearLayout SB = new LinearLayout(this);
		SB.setOrientation(LinearLayout.HORIZONTAL);
		SB.setGravity(Gravity.CENTER);
		ll.addView(SB);

		select = new Button(this);
		// Starts at question 0, matching the initial safeQuestion and the hidden answer field.
		select.setText(getString(R.string.q0));
		select.setMinWidth(400);
		select.setMaxWidth(600);
		SB.addView(select);
		select.setOnClickListener(new AlertClickListener()); //点击后弹出选择安全问题对话框

		// 安全问题文字框布局
		SL = new LinearLayout(this);
		SL.setOrientation(LinearLayout.HORIZONTAL);
		SL.setGravity(Gravity.CENTER);
		ll.addView(SL);

		// 安全问题文字框
		safe = new EditText(this);
		safe.setMinWidth(400);
		safe.setMaxWidth(600);
		safe.setGravity(Gravity.CENTER);
		SL.addView(safe);
		// Stays hidden until a question other than 0 is picked.
		SL.setVisibility(View.GONE); //默认隐藏

		// 登陆注册按钮的布局
		LinearLayout lx = new LinearLayout(this);
		lx.setOrientation(LinearLayout.HORIZONTAL);
		lx.setGravity(Gravity.CENTER);
		ll.addView(lx);

		// 登陆按钮
		login = new Button(this);
		login.setText(getString(R.string.login));
		// The activity itself is passed as the LoginListener that receives the result.
		login.setOnClickListener(new LoginClickListener(this)); //点击后开始登陆验证
		login.setMinWidth(200);
		login.setMaxWidth(300);

		lx.addView(login);

		// 注册按钮
		register = new Button(this);
		register.setText(getString(R.string.register));
		register.setMinWidth(200);
		register.setMaxWidth(300);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent viewIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.lightnovel.cn/member.php?mod=register.php")); //点击后跳转浏览器到注册网站
				// Opens the registration page in an external browser; this screen stays open
				// underneath.
				startActivity(viewIntent);

			}
		});
		lx.addView(register);

		// 游客登陆按钮 的布局
		LinearLayout lastButton = new LinearLayout(this);
		lastButton.setOrientation(LinearLayout.HORIZONTAL);
		lastButton.setGravity(Gravity.CENTER);
		ll.addView(lastButton);

		guest = new Button(this);
		guest.setText(getString(R.string.guest));
		guest.setMinWidth(300);
		guest.setMaxWidth(500);
		guest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ChangeActivityWithoutLogin(); //切换到游客登陆模式
			}
		});
		lastButton.addView(guest);

		// 版权信息
		LinearLayout ll3 = new LinearLayout(this);
		ll3.setOrientation(LinearLayout.VERTICAL);
		ll3.setGravity(Gravity.BOTTOM);
		ll3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		layout.addView(ll3);
		TextView right = new TextView(this);
		right.setText("2012 - 2013 Nimbus Works 版权所有");
		right.setGravity(Gravity.CENTER);
		ll3.addView(right);

		// 登陆时出现的loading对话框
		mDialog = new ProgressDialog(MainActivity.this);
		mDialog.setMessage(getString(R.string.loginloading));
		// Not cancelable, so it stays up until a login callback dismisses it.
		mDialog.setCancelable(false);

		// 自动登陆的语句
		if (settings.getBoolean("AutoLogin", true) //读取设定 设置成自动登陆 并且 用户名存在
				&& !settings.getString("UserName", "").equals("")) {
			// Auto-login runs only when the AutoLogin setting is on and a username was saved.
			// Setting the flag keeps LoginSuccessful from rewriting the stored values.
			autoLogin = true;
			try {
				// The stored password and answer are decrypted with CryptStore before being sent.
				// If decrypt throws, the exception is printed and no login request is made.
				ServerManager.getInstance().loginProcess(
						settings.getString("UserName", ""),
						CryptStore.getInstance().decrypt(
								settings.getString("PassWord", "")),
						settings.getInt("SafeQuestion", 0),
						CryptStore.getInstance().decrypt(
								settings.getString("SafeAnswer", "")),
						this); //向ServerManager开始登陆程序
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mDialog.show();
		}
	}
}
