/*
 * Serves as the home screen. It lays out the menu buttons, loads a banner and an interstitial ad,
 * and on first creation broadcasts a request to add a launcher shortcut. Its click handler routes
 * to the course list, the step counter, an interstitial ad or the daily course. The daily course
 * button advances the user one course per day. It stores the chosen index and today's yyyyMMdd day
 * in the default shared preferences, which CourseIndexActivity reads to decide which courses are
 * unlocked.
 */
package sevendays.diet.losebellyfat.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.app.MyApplication;
import sevendays.diet.losebellyfat.util.BitmapUtils;

public class MainActivity extends Activity implements OnClickListener {

	private static final String PREF_KEY_SHORTCUT_ADDED = "PREF_KEY_SHORTCUT_ADDED";
	public static final String PREFS_NAME = "PREFS_NAME";
	/**
	 * Each click on the recommend button replaces this with a new instance, and
	 * displayInterstitial uses whichever instance is current.
	 */
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		initAd();

		// Creating settings for storing data for this Application
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

		// This value will be used in the subsequent onCreate calls to this
		// Activity
		boolean shortCutWasAlreadyAdded = sharedPreferences.getBoolean(
				PREF_KEY_SHORTCUT_ADDED, false);

		// The flag lives in this activity's own preferences, which are separate from the default
		// shared preferences that hold course progress.
		if (!shortCutWasAlreadyAdded) {
			// creating shortcut for the main menu
			Intent shortcutIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getText(R.string.app_name));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
							.fromContext(getApplicationContext(), R.drawable.ic_launcher));
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(addIntent);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Code below will make sure that from next onCreate call,
			// shortcuts
			// will not be created again and again
			editor.putBoolean(PREF_KEY_SHORTCUT_ADDED, true);
			// The flag is written right after the broadcast without waiting for any reply, so
			// later launches skip this block.
			editor.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		System.gc();
	}

	/**
	 * 初始化ADview （广告）
	 */
	private void initAd() {
		AdView adView = (AdView) findViewById(R.id.main_ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {
		// show() is called only after loading has finished; before that the call does nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * 初始化主页面的各个View，包括设置图片，文字与监听器
	 */
	private void initView() {
		ImageView bg = (ImageView) findViewById(R.id.main_bg); // 背景图片
		ImageView titleImg = (ImageView) findViewById(R.id.main_top_img); // 标题图片

		ImageView courseTodayBtn = (ImageView) findViewById(R.id.main_course_today);	// 每日课程的按钮

		ImageView stepCounterBtn = (ImageView) findViewById(R.id.main_stepcounter); 	// 进入计步器的按钮
		ImageView courseAllBtn = (ImageView) findViewById(R.id.main_course);			// 进入显示全部课程的按钮
		ImageView appRecommendBtn = (ImageView) findViewById(R.id.main_apprecommend);	// 推荐应用的按钮

		int margin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

		// 背景图片
		Bitmap bmBg = BitmapUtils.createScaledBitmap(this, R.drawable.bg_main,
				MyApplication.SCREEN_WIDTH, 0);
		bg.setImageBitmap(bmBg);

		// 标题图片
		Bitmap bmTitle = BitmapUtils.createScaledBitmap(this,
				R.drawable.ic_main_title, MyApplication.SCREEN_WIDTH - margin
						* 4, 0);
		titleImg.setImageBitmap(bmTitle);

		int w = MyApplication.SCREEN_WIDTH - margin * 4;
		int wStepCounter = w / 3;

		// Keeps a 260:200 width-to-height ratio. For w = 900, each button is 300 by 230 pixels
		// after integer division.
		int hStepCounter = wStepCounter * 200 / 260;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				wStepCounter, hStepCounter);
		// One params object is shared by all three buttons, so each gets the same size and the
		// same left margin.
		params.setMargins(margin, 0, 0, 0);

		stepCounterBtn.setLayoutParams(params);
		courseAllBtn.setLayoutParams(params);
		appRecommendBtn.setLayoutParams(params);

		// 添加监听
		courseTodayBtn.setOnClickListener(this);
		stepCounterBtn.setOnClickListener(this);
		courseAllBtn.setOnClickListener(this);
		appRecommendBtn.setOnClickListener(this);

		// 设置文字
		TextView courseAllText = (TextView) findViewById(R.id.main_course_text);
		TextView stepCounterText = (TextView) findViewById(R.id.main_stepcounter_text);
		TextView appRecommendText = (TextView) findViewById(R.id.main_apprecommend_text);
		courseAllText.setText(getResources().getText(R.string.main_course_all));
		stepCounterText.setText(getResources()
				.getText(R.string.main_step_counter));
		appRecommendText.setText(getResources().getText(R.string.main_app));
	}

	/**
	 * 主页按钮的点击监听方法
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {

		case R.id.main_course: // 进入所有课程
			i.setClass(this, CourseIndexActivity.class);
			this.startActivity(i);
			break;

		case R.id.main_stepcounter: // 进入计步器
			i.setClass(this, StepCounterActivity.class);
			this.startActivity(i);
			break;

		case R.id.main_apprecommend: // 加载插页广告，加载完成后显示
			AdView adView = (AdView) findViewById(R.id.main_ad);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.loadAd(adRequest);

			// The listener shows the new interstitial as soon as its load completes.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}
			});
			break;

		// 获取单个课程的按钮
		case R.id.main_course_today:
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			// "last_course_open" holds the last unlock day as a yyyyMMdd integer, and
			// "last_course_date" holds the course index. Both default to 0.
			int lastDate = sharedPreferences.getInt("last_course_open", 0);
			int lastCourse = sharedPreferences.getInt("last_course_date", 0);

			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
			String dateStr = dateformat.format(new Date());
			// The formatted yyyyMMdd string parses to an integer that grows each new day. Any
			// later day therefore gives an interval of at least 1, even across month ends where
			// the difference jumps by more than 1.
			int nowDate = Integer.parseInt(dateStr);

			int interval = nowDate - lastDate;

			Log.e("MARR", "上次启动时间：" + lastDate + "  今天：" + nowDate + "   上次课程:"
					+ lastCourse);

			int targetIndex;
			// 默认情况下
			if (lastDate == 0 && lastCourse == 0) {
				targetIndex = 0;

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("last_course_open", nowDate);
				editor.putInt("last_course_date", targetIndex);
				editor.commit();

			} else if (interval >= 1) { // 开始算如果是第二天或者更往后
				// Advances one course per day on which the button is pressed, not per day elapsed.
				// With lastCourse = 3 on any later day the target is 4, stored with today's day,
				// so skipped days do not skip courses.
				if (lastCourse <= 6) { // 最后一个课程的下标是7
					targetIndex = lastCourse + 1;

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("last_course_open", nowDate);
					editor.putInt("last_course_date", targetIndex);
					editor.commit();

				} else {
					// Course 7 is the last one. Later days keep reopening it and nothing is
					// written, so the stored day stays at the day course 7 was reached.
					targetIndex = 7;
				}
			} else { // 已经点过一次了，而且还在当天
				// Covers the same day, or a day earlier than the stored one (interval below 1).
				// The stored course reopens without changing the preferences.
				targetIndex = lastCourse;
			}

			i.setClass(this, CourseDetailActivity.class);
			i.putExtra("index", targetIndex);
			startActivity(i);

			break;

		default:
			break;
		}
	}
}
