/*
 * Shows the server's series index as a scrollable list with a column of letter labels beside it,
 * and opens a series page when a row is tapped. onCreate builds the letter column. If
 * ServerManager already holds the index, it fills the list at once; otherwise it requests the
 * index and waits for GetIndexSuccess or GetIndexFail. CreateList counts the entries under each
 * header letter into BookNums, and getStartIndex sums those counts to jump the list to a letter.
 */
package com.CalreZa.NovelReaderOld;

import Module.Serie;

import Server.IndexListener;
import Server.ServerManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//索引界面
public class IndexActivity extends Activity implements IndexListener {

	private ArrayAdapter<String> items; // 自定义ArrayAdapter ,来保存列表框字符串值
	private String[] str; // 保存字符串值
	/**
	 * Sized from the static LETTERS array. That array is set up when the class loads, before any
	 * instance field, so the forward reference works. CreateList fills it and getStartIndex reads
	 * it.
	 */
	private int[] BookNums = new int[LETTERS.length]; //保存头先字母数字 0是其他 1－26是字母
	private ListView listView; // 列表框控件
	private ProgressDialog mDialog; // 加载的进度条

	//向ServerManager发送获取索引请求后的回电 成功后调用CreateList
	public void GetIndexSuccess() {
		// The callback may arrive off the main thread, so the dialog and list changes are posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				CreateList();
			}
		});
	}

	//向ServerManager发送获取索引请求后的回电 失败后提示
	public void GetIndexFail() {
		runOnUiThread(new Runnable() {
			public void run() {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.loadfail), Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void CreateList() {

		ArrayList<Serie> list = ServerManager.getInstance().indexList; //获取列表
		List<String> names = new ArrayList<String>(); //存放书名的arraylist 用来生成列表
		// Reset so that rebuilding the list does not add to counts left from an earlier build.
		for (int i = 0; i < LETTERS.length; i++) //将各计数归零
		{
			BookNums[i] = 0;
		}
		for (int i = 0; i < list.size(); i++) {
			Serie s = list.get(i);
			names.add(s.name); //加索引名称
			// A header that equals no entry of LETTERS adds to no count.
			for (int j = 0; j < LETTERS.length; j++) {
				if (LETTERS[j].equals(s.header)) { //计算各头字母数量
					BookNums[j]++;
				}
			}
		}
		str = new String[names.size()]; //重设str(用于listview) 大小
		names.toArray(str); //把arraylist的内容放入str
		// str holds the names in indexList order, so a row's position equals its index in
		// indexList, which GoToSerieDetail relies on.
		items = new ArrayAdapter<String>(IndexActivity.this, android.R.layout.simple_expandable_list_item_1, str);
		listView.setAdapter(items); //用arrayadapter设置listview
	}

	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			GoToSerieDetail(position); //列表被点击时调用
		}
	};

	private void GoToSerieDetail(int position) {
		ArrayList<Serie> list = ServerManager.getInstance().indexList; //获取目录
		Intent intent = new Intent();
		intent.setClass(IndexActivity.this, SerieActivity.class);
		Bundle mBundle = new Bundle();
		// position is used directly as an index into indexList; this holds because the adapter
		// rows were built from the same list in the same order.
		mBundle.putString("SerieUrl", list.get(position).url); //传递url
		intent.putExtras(mBundle);
		startActivity(intent); //打开这个serieactivity
	}

	private static final String[] LETTERS = new String[]
			{"其他", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
					"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" }; //右方的头字母标签

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//读取设定 设置颜色
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME,
				MODE_PRIVATE);
		// With AutoTheme on, hours 8 through 18 get the light theme and every other hour the dark
		// one, so 19:00 gives Theme_Black. With it off, ThemeChoose 1 is dark, 0 is light, and any
		// other value keeps the default theme. setTheme runs before setContentView so the layout
		// is inflated with it.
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

		mDialog = new ProgressDialog(IndexActivity.this);//生成进度条
		mDialog.setMessage(getString(R.string.isloading));
		// Not cancelable, so the user waits until one of the two callbacks dismisses it.
		mDialog.setCancelable(false);
		setContentView(R.layout.index); //设置页面layout
		listView = (ListView) findViewById(R.id.listView1); //把列表的控件连接到变量上


		final LinearLayout.LayoutParams lp_ff = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); //用来设置右侧字母label的布局
		// One params object with weight 1 is shared by all labels. With the weight sum set to the
		// 27 entries, each label takes an equal share of the column's height.
		lp_ff.weight = 1.0f;

		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout5);//找到右侧的layout
		ll.setBackgroundColor(Color.WHITE);
		ll.setWeightSum(LETTERS.length);
		for (final String letter : LETTERS) { //生成27个textview,每个显示一个字母
			final TextView tv = new TextView(IndexActivity.this);
			tv.setLayoutParams(lp_ff);
			tv.setText(letter);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(14);

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				//被点击时调用
				public void onClick(View v) {
					String s = tv.getText().toString();
					Toast.makeText(IndexActivity.this, getString(R.string.jump) + " \"" + s + "\"",
							Toast.LENGTH_SHORT).show();
					listView.setSelection(getStartIndex(s)); //设置listview的滚动焦点到对应的字母的开始
				}
			});
			ll.addView(tv);

		}
		if (ServerManager.getInstance().indexStatus) //如果已经载入
		{
			CreateList();
		} else //没有载入,开始载入
		{
			// This activity is passed as the IndexListener, so ServerManager reports back through
			// GetIndexSuccess or GetIndexFail.
			ServerManager.getInstance().getIndex(this);
			mDialog.show();
		}
		listView.setOnItemClickListener(mMessageClickedHandler); //设置列表的点击回调
	}

	/**
	 * Adds the counts of every entry before the given letter, so the result is the row where that
	 * letter's group starts, provided indexList is grouped by header in LETTERS order. For
	 * example, with 3 books under 其他 and 5 under A, "B" gives 3 + 5 = 8. A letter not in LETTERS
	 * gives the total of all counts.
	 */
	private int getStartIndex(String letter) {
		int returnInt = 0;
		for (int i = 0; i < LETTERS.length; i++) {
			//计算前面字母序数的书本总和 用来定位
			if (letter.equals(String.valueOf(LETTERS[i]))) {
				break;
			} else {
				returnInt += BookNums[i];
			}
		}
		return returnInt;
	}
}
