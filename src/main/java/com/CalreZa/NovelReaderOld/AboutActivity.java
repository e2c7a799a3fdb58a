/*
 * Shows an about page built from one HTML string with the version resource inserted. The page is
 * rendered through Html.fromHtml into a large-text TextView inside a ScrollView.
 */
package com.CalreZa.NovelReaderOld;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

//显示程序正版信息和关于版权声明
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(this);
		TextView text = new TextView(this);
		text.setTextSize(20);
		// Null image getter and tag handler mean only the basic tags are rendered; the version
		// text is read from R.string.version each time the page is created.
		text.setText(Html
				.fromHtml("<h2>轻国阅读 Android 2.3.3版</h2>\n  <p><strong>版本："
						+ getString(R.string.version)
						+ "</strong></p>\n  <p>&copy; 2012 - 2013 Example Works 版权所有<br />\n  <br />\n  <strong>未经许可，严禁反编译此软件或修改相关内容</strong><br />\n  <br />\n  本程序所加载的所有文章及其中多媒体信息之版权属于其著作权人。<br />\n  <br />\n  除非特别注明，软件内显示内容版权归轻之国度小说站所有。<br />\n  <br />\n  如您对软件加载内容有版权方面的问题，请联系轻之国度小说站。<br />\n  <br />\n  软件使用过程中产生的 GPRS / 3G / LTE 数据流量费用由运营商收取。</p>\n  <h2>关于Example Works</h2>\n  <p>Example Works于2012年在澳大利亚成立，是一个本着“创造最好的用户体验与最炫的视觉效果”制作各种个人软件的工作室。现阶段工作室由John Sample先生一人管理运营。</p>\n  <p>网址: <a href=\"http://www.studio.example\">http://www.studio.example/</a></p><br />\n    <p>\n        <strong>特别感谢 </strong>UserA、 UserB、 UserC<br />\n        \n    </p>",
						null, null));
		// LinkMovementMethod makes the anchor in the text respond to taps; without it the link is
		// drawn but inert.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		// The TextView is wrapped in a ScrollView so the long text can scroll on small screens.
		scrollView.addView(text);
		setContentView(scrollView);

	}

}
