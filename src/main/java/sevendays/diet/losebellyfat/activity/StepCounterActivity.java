/*
 * Shows a step count on a road of 36 tile images, lighting tiles as the count grows, and drives a
 * background step-counting service. onCreate reads the stored count from default shared
 * preferences, starts the service so it keeps running apart from any binding, and builds the
 * views. onStart binds and onStop unbinds; the binder received in onServiceConnected is handed
 * mHandler, which redraws the count and tiles on update and reset messages. Lit milestone tiles
 * open a dialog whose text is picked from a string array by an index kept in preferences until a
 * reset, and the start/pause and reset buttons act through the binder, which stays null until the
 * first bind completes.
 */
package sevendays.diet.losebellyfat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.app.MyApplication;
import sevendays.diet.losebellyfat.service.StepCounterService;
import sevendays.diet.losebellyfat.service.StepListener;
import sevendays.diet.losebellyfat.util.BitmapUtils;

/**
 * 步数计
 */
public class StepCounterActivity extends Activity implements OnClickListener {
	/**
	 * Values of Message.what handled by mHandler: STEP_UPDATE carries the new count in arg1, and
	 * STEP_RESET carries nothing and redraws from mStep.
	 */
	public static final int STEP_UPDATE = 0;
	public static final int STEP_RESET = 1;

	/**
	 * View ids of the 36 road tiles in path order; index i here is the pos value computed from the
	 * step count for that tile.
	 */
	private final int[] ROAD_ID = { R.id.step_counter_0, R.id.step_counter_1,
			R.id.step_counter_2, R.id.step_counter_3, R.id.step_counter_4,
			R.id.step_counter_5, R.id.step_counter_6, R.id.step_counter_7,
			R.id.step_counter_8, R.id.step_counter_9, R.id.step_counter_10,
			R.id.step_counter_11, R.id.step_counter_12, R.id.step_counter_13,
			R.id.step_counter_14, R.id.step_counter_15, R.id.step_counter_16,
			R.id.step_counter_17, R.id.step_counter_18, R.id.step_counter_19,
			R.id.step_counter_20, R.id.step_counter_21, R.id.step_counter_22,
			R.id.step_counter_23, R.id.step_counter_24, R.id.step_counter_25,
			R.id.step_counter_26, R.id.step_counter_27, R.id.step_counter_28,
			R.id.step_counter_29, R.id.step_counter_30, R.id.step_counter_31,
			R.id.step_counter_32, R.id.step_counter_33, R.id.step_counter_34,
			R.id.step_counter_35 };

	/**
	 * Filled once by initView during onCreate, before the bind in onStart, so the handler can
	 * index into it.
	 */
	private ArrayList<ImageView> mRoadList = new ArrayList<ImageView>();
	/**
	 * Plain road bitmaps are scaled once and shared by every tile tagged "road"; turn and
	 * milestone tiles get a freshly scaled bitmap on each update.
	 */
	private Bitmap mBmRoadOff, mBmRoadOn;
	/**
	 * Width in pixels of one road tile, a fifth of the screen width less four margins.
	 */
	private int mWRoad;

	private ImageView mStartPauseBtn;

	/**
	 * Created in onCreate and reused for every bind in onStart and unbind in onStop.
	 */
	private ServiceConnection mStepCounterServiceConn = null;
	/**
	 * Null until onServiceConnected runs, so callers check it for null before using it.
	 */
	private StepCounterService.StepCounterBinder mBinder = null;

	// 当前步数
	private int mStep = 0;

	// 控制显示使用
	private TextView mCurStepTv;
	/**
	 * Built once in initDialog and reshown by showStepDialog with new text.
	 */
	private Dialog mDialog;
	private TextView mDialogText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_counter);

		// Restores the count saved under "step", or 0 if none, before initView draws the tiles
		// from it.
		mStep = getInitStep();

		// The connection must exist before onStart binds with it.
		initServiceConn();
		// A started service keeps running after unbindStepService in onStop, so counting is not
		// tied to this screen being visible.
		startStepService();
		initView();
		initAd();
		initDialog();

		Log.e("MARR", "activity的onCreate执行结束的binder:" + mBinder);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop pair the connection with the visible period; each
		// new connection hands mHandler over again.
		bindStepService();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindStepService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView() {
		// 背景
		ImageView bg = (ImageView) findViewById(R.id.step_counter_bg);
		Bitmap bmBg = BitmapUtils.createScaledBitmap(this, R.drawable.bg_other,
				MyApplication.SCREEN_WIDTH, 0);
		bg.setImageBitmap(bmBg);

		// 当前步数
		mCurStepTv = (TextView) findViewById(R.id.step_counter_cur);
		// Japanese locale gets the count followed by 歩; other locales show the bare number, and
		// mHandler repeats the same rule.
		String language = getResources().getConfiguration().locale
				.getLanguage();
		if (TextUtils.equals(language, "ja")) {
			mCurStepTv.setText(mStep + "歩");
		} else {
			mCurStepTv.setText(String.valueOf(mStep));
		}

		// 开始步邱按钮／步数清空按钮
		mStartPauseBtn = (ImageView) findViewById(R.id.step_counter_start);
		ImageView resetBtn = (ImageView) findViewById(R.id.step_counter_reset);
		mStartPauseBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);

		int margin = getResources().getDimensionPixelOffset(
				R.dimen.activity_horizontal_margin);
		// Example: a 1080 px screen with a 32 px margin gives w = 952, a 202 by 101 reset button
		// and a 546 by 101 start/pause button, keeping the 200:100 and 540:100 image ratios.
		int w = MyApplication.SCREEN_WIDTH - margin * 4;
		int wResetBtn = w * 200 / 940;
		int hResetBtn = wResetBtn * 100 / 200;
		RelativeLayout.LayoutParams paramsResetBtn = new RelativeLayout.LayoutParams(
				wResetBtn, hResetBtn);
		paramsResetBtn.setMargins(0, 0, margin, 0);
		// Reset is pinned to the right edge and start/pause is laid out to its left by id.
		paramsResetBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		resetBtn.setLayoutParams(paramsResetBtn);

		int wStartPauseBtn = w * 540 / 940;
		int hStartPauseBtn = wStartPauseBtn * 100 / 540;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				wStartPauseBtn, hStartPauseBtn);
		params.setMargins(0, 0, margin, 0);
		params.addRule(RelativeLayout.LEFT_OF, R.id.step_counter_reset);
		mStartPauseBtn.setLayoutParams(params);

		// The button image follows the counting flag read from StepListener, since counting may
		// already be running when the screen opens.
		if (StepListener.getInstance(this).isOn) {
			mStartPauseBtn.setImageResource(R.drawable.btn_step_counter_pause);
		} else {
			mStartPauseBtn.setImageResource(R.drawable.btn_step_counter_start);
		}

		// 物理位置
		mWRoad = (MyApplication.SCREEN_WIDTH - margin * 4) / 5;
		mBmRoadOff = BitmapUtils.createScaledBitmap(this,
				R.drawable.img_road_straight_off, mWRoad, 0);
		mBmRoadOn = BitmapUtils.createScaledBitmap(this,
				R.drawable.img_road_straight_on, mWRoad, 0);
		int pos = 0;
		// Maps the step count to the index of the last lit road tile, so tiles stand for 1000
		// steps each up to 20000, 2000 each up to 30000 and 4000 each up to 70000. For example,
		// 24000 gives (4000 / 2000) + 20 = 22, and 34000 gives (4000 / 4000) + 25 = 26. The range
		// 0 to 70000 maps onto indices 0 to 35, and a count over 70000 past 35, which lights every
		// tile.
		if (mStep <= 20000) {
			pos = mStep / 1000;
		} else if (mStep > 20000 && mStep <= 30000) {
			pos = (mStep - 20000) / 2000 + 20;
		} else if (mStep > 30000) {
			pos = (mStep - 30000) / 4000 + 25;
		}
		Log.e("MARR", "step:" + mStep + "   pos:" + pos);
		// mRoadList is filled here in ROAD_ID order, so list index and road index agree.
		for (int i = 0; i < ROAD_ID.length; i++) {
			ImageView road = (ImageView) findViewById(ROAD_ID[i]);
			mRoadList.add(road);

			// Tiles up to and including pos are lit, so a count of 0 still lights tile 0.
			if (i <= pos) {
				updateRoad(road, true);
			} else {
				updateRoad(road, false);
			}
		}

		// 底部bar
		initBottomBar();
	}

	/**
	 * 更新路
	 */
	private void updateRoad(ImageView road, boolean isOn) {
		// The image is chosen by the view's tag string set in the layout; a tile whose tag matches
		// none of the cases is left unchanged.
		String tag = (String) road.getTag();
		if (isOn) {
			if (TextUtils.equals(tag, "road")) {
				road.setImageBitmap(mBmRoadOn);
			} else if (TextUtils.equals(tag, "left_turn")) {
				Bitmap bm = BitmapUtils
						.createScaledBitmap(this,
								R.drawable.img_road_left_turn_on, mWRoad, 0);
				road.setImageBitmap(bm);
			} else if (TextUtils.equals(tag, "right_turn")) {
				Bitmap bm = BitmapUtils
						.createScaledBitmap(this,
								R.drawable.img_road_right_turn_on, mWRoad, 0);
				road.setImageBitmap(bm);
			} else if (TextUtils.equals(tag, "0")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_0, mWRoad, 0);
				road.setImageBitmap(bm);
			} else if (TextUtils.equals(tag, "5000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_5000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				// Only lit milestone tiles are clickable; the listener carries the milestone value
				// that showStepDialog switches on.
				road.setOnClickListener(new StepClickListener(5000));
			} else if (TextUtils.equals(tag, "10000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_10000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(new StepClickListener(10000));
			} else if (TextUtils.equals(tag, "15000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_15000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(new StepClickListener(15000));
			} else if (TextUtils.equals(tag, "20000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_20000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(new StepClickListener(20000));
			} else if (TextUtils.equals(tag, "30000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_30000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(new StepClickListener(30000));
			} else if (TextUtils.equals(tag, "50000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_50000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(new StepClickListener(50000));
			} else if (TextUtils.equals(tag, "70000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_70000_on, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(new StepClickListener(70000));
			}
		} else {
			if (TextUtils.equals(tag, "road")) {
				road.setImageBitmap(mBmRoadOff);
			} else if (TextUtils.equals(tag, "left_turn")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_left_turn_off, mWRoad, 0);
				road.setImageBitmap(bm);
			} else if (TextUtils.equals(tag, "right_turn")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_right_turn_off, mWRoad, 0);
				road.setImageBitmap(bm);
			} else if (TextUtils.equals(tag, "0")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_0, mWRoad, 0);
				road.setImageBitmap(bm);
			} else if (TextUtils.equals(tag, "5000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_5000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				// Turning a milestone off removes its listener, so an unreached milestone opens no
				// dialog.
				road.setOnClickListener(null);
			} else if (TextUtils.equals(tag, "10000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_10000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(null);
			} else if (TextUtils.equals(tag, "15000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_15000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(null);
			} else if (TextUtils.equals(tag, "20000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_20000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(null);
			} else if (TextUtils.equals(tag, "30000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_30000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(null);
			} else if (TextUtils.equals(tag, "50000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_50000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(null);
			} else if (TextUtils.equals(tag, "70000")) {
				Bitmap bm = BitmapUtils.createScaledBitmap(this,
						R.drawable.img_road_70000_off, mWRoad, 0);
				road.setImageBitmap(bm);
				road.setOnClickListener(null);
			}
		}
	}

	private void initBottomBar() {
		View bottomBarRoot = findViewById(R.id.step_counter_bottom_bar);
		ImageView backBtn = (ImageView) bottomBarRoot
				.findViewById(R.id.bottom_bar_back);
		ImageView shareBtn = (ImageView) bottomBarRoot
				.findViewById(R.id.bottom_bar_share);
		ImageView appRcmdBtn = (ImageView) bottomBarRoot
				.findViewById(R.id.bottom_bar_app);

		// The three buttons share w in the ratio 436:205:440 of 1081; with w = 952 this gives 383,
		// 180 and 387 px.
		int w = MyApplication.SCREEN_WIDTH
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_horizontal_margin) * 4;
		int wBack = w * 436 / 1081;
		Bitmap bmBack = BitmapUtils.createScaledBitmap(this,
				R.drawable.btn_bottom_bar_back_normal, wBack, 0);
		int wShare = w * 205 / 1081;
		Bitmap bmShare = BitmapUtils.createScaledBitmap(this,
				R.drawable.btn_bottom_bar_share_normal, wShare, 0);
		int wApp = w * 440 / 1081;
		Bitmap bmApp = BitmapUtils.createScaledBitmap(this,
				R.drawable.btn_bottom_bar_link_step_counter_normal, wApp, 0);

		backBtn.setImageBitmap(bmBack);
		shareBtn.setImageBitmap(bmShare);
		appRcmdBtn.setImageBitmap(bmApp);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In Japanese the count is placed between the share text and its postfix;
				// elsewhere only the share text is sent, without the count.
				String shareMsg = "";
				String language = getResources().getConfiguration().locale
						.getLanguage();
				if (TextUtils.equals(language, "ja")) {
					shareMsg = getResources().getString(
							R.string.step_counter_share)
							+ mStep
							+ getResources().getString(
									R.string.step_counter_share_postfix);
				} else {
					shareMsg = getResources().getString(
							R.string.step_counter_share);
				}

				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, shareMsg);
				// A chooser with no title lets the user pick the app to share with.
				i = Intent.createChooser(i, null);
				startActivity(i);
			}
		});
		appRcmdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Opens the URL held in the step_counter_link string with whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse((String) StepCounterActivity.this
						.getText(R.string.step_counter_link));
				intent.setData(uri);
				startActivity(intent);
			}
		});
	}

	private void initAd() {
		AdView adView = (AdView) findViewById(R.id.step_counter_ad);
		// Loads a default ad request into the banner declared in the layout.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void initDialog() {
		// Built once and reused; back or an outside tap also closes it, not only the close button.
		mDialog = new Dialog(this, R.style.Translucent_NoTitle);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.dialog_step_counter, null);
		mDialog.setContentView(dialogView);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);

		ImageView dialogCloseBtn = (ImageView) dialogView
				.findViewById(R.id.step_counter_dialog_close);
		ImageView dialogShareBtn = (ImageView) dialogView
				.findViewById(R.id.step_counter_dialog_share);
		ImageView dialogAppBtn = (ImageView) dialogView
				.findViewById(R.id.step_counter_dialog_app);
		ImageView dialogBg = (ImageView) dialogView
				.findViewById(R.id.step_counter_dialog_bg);

		int wDialog = MyApplication.SCREEN_WIDTH;
		// Sizes the window attributes to the full screen width and 880/1000 of it in height, 950
		// px for a 1080 px screen.
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = wDialog;
		lp.height = lp.width * 880 / 1000;

		mDialogText = (TextView) dialogView
				.findViewById(R.id.step_counter_dialog_text);

		Bitmap bmBg = BitmapUtils.createScaledBitmap(this,
				R.drawable.bg_dialog_step_counter, wDialog, 0);
		dialogBg.setImageBitmap(bmBg);

		int margin = getResources().getDimensionPixelOffset(
				R.dimen.activity_horizontal_margin);
		// Example: a 1080 px screen with a 32 px margin gives 952 px of content, close and app
		// buttons 385 px wide, share 181 px, all 136 px tall to keep share's 205:155 ratio.
		int wDialogControlContent = wDialog - margin * 4;
		int wClose = wDialogControlContent * 436 / 1077;
		int wShare = wDialogControlContent * 205 / 1077;
		int h = wShare * 155 / 205;

		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(
				wClose, h);
		// Share is centred and close and app sit to its left and right by id, so the row is
		// symmetric.
		lpClose.addRule(RelativeLayout.LEFT_OF, R.id.step_counter_dialog_share);
		dialogCloseBtn.setLayoutParams(lpClose);

		RelativeLayout.LayoutParams lpShare = new RelativeLayout.LayoutParams(
				wShare, h);
		lpShare.addRule(RelativeLayout.CENTER_IN_PARENT);
		lpShare.setMargins(margin, 0, margin, 0);
		dialogShareBtn.setLayoutParams(lpShare);

		RelativeLayout.LayoutParams lpApp = new RelativeLayout.LayoutParams(
				wClose, h);
		lpApp.addRule(RelativeLayout.RIGHT_OF, R.id.step_counter_dialog_share);
		dialogAppBtn.setLayoutParams(lpApp);

		dialogCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// Same message rule as the bottom bar share button, using the current mStep.
		dialogShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareMsg = "";
				String language = getResources().getConfiguration().locale
						.getLanguage();
				if (TextUtils.equals(language, "ja")) {
					shareMsg = getResources().getString(
							R.string.step_counter_share)
							+ mStep
							+ getResources().getString(
									R.string.step_counter_share_postfix);
				} else {
					shareMsg = getResources().getString(
							R.string.step_counter_share);
				}

				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, shareMsg);
				i = Intent.createChooser(i, null);
				startActivity(i);
			}
		});
		dialogAppBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse((String) StepCounterActivity.this
						.getText(R.string.step_counter_link));
				intent.setData(uri);
				startActivity(intent);
			}
		});
	}

	/**
	 * Called only from StepClickListener, so step is one of the seven milestone values handled
	 * below.
	 */
	private void showStepDialog(int step) {
		String[] dialogText = null;
		switch (step) {
		case 5000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_5000);
			break;
		case 10000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_10000);
			break;
		case 15000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_15000);
			break;
		case 20000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_20000);
			break;
		case 30000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_30000);
			break;
		case 50000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_50000);
			break;
		case 70000:
			dialogText = this.getResources().getStringArray(
					R.array.step_counter_dialog_text_70000);
			break;
		}

		// The index is chosen once, in 0 to 3, and kept in preferences until resetStepCounting
		// sets it back to -1, so every milestone dialog until then shows the entry at that same
		// index; each array needs at least four entries.
		if (this.getCurrentRandom() < 0) {
			Random random = new Random();
			// Math.abs followed by % 4 keeps the index in 0 to 3.
			this.updateCurrentRandom(Math.abs(random.nextInt()) % 4);
		}

		mDialogText.setText(dialogText[this.getCurrentRandom()]);
		mDialog.show();
	}

	private class StepClickListener implements OnClickListener {
		/**
		 * Shadows the activity's mStep; holds the milestone this tile stands for, not the live
		 * count.
		 */
		private int mStep;

		public StepClickListener(int step) {
			mStep = step;
		}

		@Override
		public void onClick(View v) {
			showStepDialog(mStep);
		}
	}

	private void removeStepDialog() {
		mDialog.dismiss();
	}

	/**
	 * Writes the "step" key that getInitStep reads on the next onCreate; commit writes
	 * synchronously.
	 */
	private void setInitTestStep(int stepCount) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StepCounterActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("step", stepCount);
		editor.commit();
	}

	private int getInitStep() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StepCounterActivity.this);
		return sharedPreferences.getInt("step", 0);
	}

	/**
	 * Returns -1 when no index has been stored, which showStepDialog treats as a signal to pick a
	 * new one.
	 */
	private int getCurrentRandom() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StepCounterActivity.this);
		return sharedPreferences.getInt("currentRandom", -1);
	}

	private void updateCurrentRandom(int random) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(StepCounterActivity.this);
		// Skips the write when the stored value already matches.
		int currentRandomPref = sharedPreferences.getInt("currentRandom", -1);
		if (currentRandomPref != random) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("currentRandom", random);
			editor.commit();
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread and may touch
	 * the views; it is handed to the binder in onServiceConnected.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STEP_UPDATE:
				// arg1 is the total count, not an increment.
				mStep = msg.arg1;
				Log.e("MARRR", "收到更新请求：目前step:" + mStep);
				String language = getResources().getConfiguration().locale
						.getLanguage();
				if (TextUtils.equals(language, "ja")) {
					mCurStepTv.setText(mStep + "歩");
				} else {
					mCurStepTv.setText(String.valueOf(mStep));
				}

				// 需要更新图
				if (mStep % 1000 == 0 && mStep <= 70000) {
					int pos = 0;
					if (mStep <= 20000) {
						pos = mStep / 1000;
					} else if (mStep > 20000 && mStep <= 30000) {
						pos = (mStep - 20000) / 2000 + 20;
					} else if (mStep > 30000 && mStep <= 70000) {
						pos = (mStep - 30000) / 4000 + 25;
					}
					Log.e("MARR", "pos:" + pos + "  step:" + mStep);
					updateRoad(mRoadList.get(pos), true);
				}
				break;
			case STEP_RESET:
				// Shows the start image because resetStepCounting has already paused the binder.
				mStartPauseBtn
						.setImageResource(R.drawable.btn_step_counter_start);
				String languageCode = getResources().getConfiguration().locale
						.getLanguage();
				Log.e("MARR", "语言：" + languageCode);
				if (TextUtils.equals(languageCode, "ja")) {
					mCurStepTv.setText(mStep + " 歩");
				} else {
					mCurStepTv.setText(String.valueOf(mStep));
				}

				// 修改路
				for (int i = 0; i < mRoadList.size(); i++) {
					updateRoad(mRoadList.get(i), false);
				}
				break;
			}
		}
	};

	private void initServiceConn() {
		// onServiceDisconnected leaves mBinder as it was.
		mStepCounterServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The cast holds only for the binder type StepCounterService returns.
				mBinder = (StepCounterService.StepCounterBinder) binder;
				// Handing over mHandler lets the binder deliver count messages to the main thread.
				mBinder.passHandler(mHandler);
				Log.e("MARR", "传来了Binder");
			}
		};
	}

	private void startStepService() {
		Intent i = new Intent(StepCounterActivity.this,
				StepCounterService.class);
		Log.e("MARR", "Service的start");
		startService(i);
	}

	/**
	 * Stops the started service and drops the binder reference.
	 */
	private void stopStepService() {
		Intent i = new Intent(StepCounterActivity.this,
				StepCounterService.class);
		stopService(i);
		mBinder = null;
	}

	private void bindStepService() {
		Intent i = new Intent(StepCounterActivity.this,
				StepCounterService.class);
		bindService(i, mStepCounterServiceConn, BIND_AUTO_CREATE);
	}

	private void unbindStepService() {
		// Must pair with the bind in onStart; unbinding a connection that is not bound throws
		// IllegalArgumentException.
		unbindService(mStepCounterServiceConn);
		System.gc();
	}

	private void startStepCounting() {
		// Callers check mBinder for null first; the icon switches to pause to match.
		mBinder.start();
		mStartPauseBtn.setImageResource(R.drawable.btn_step_counter_pause);
	}

	private void pauseStepCounting() {
		mBinder.pause();
		mStartPauseBtn.setImageResource(R.drawable.btn_step_counter_start);
	}

	private void resetStepCounting() {
		// A reset confirmed before the bind has completed is ignored.
		if (mBinder == null) {
			return;
		}
		// Counting is paused before the count is reset, so the reset screen can show the start
		// image.
		mBinder.pause();
		mBinder.reset();
		mStep = 0;
		// Clearing the stored index makes the next milestone dialog pick a new random entry.
		updateCurrentRandom(-1);
		// The redraw goes through mHandler like the update messages, after any messages already
		// queued.
		Message msg = new Message();
		msg.what = STEP_RESET;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.step_counter_reset:
			// The reset is carried out only after the user confirms in an alert; cancel just
			// dismisses it.
			new AlertDialog.Builder(this)
					.setTitle(R.string.step_counter_reset_title)
					.setPositiveButton(R.string.step_counter_reset_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resetStepCounting();
								}
							})
					.setNegativeButton(R.string.step_counter_reset_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.step_counter_start:
			// mBinder is set only in onServiceConnected: a tap before the bind from onStart has
			// completed is ignored.
			if (mBinder == null) {
				break;
			}
			// The binder's own flag decides whether a tap pauses or starts, so the button follows
			// the service rather than local state.
			if (mBinder.isOn()) {
				pauseStepCounting();
			} else {
				startStepCounting();
			}
			break;
		}
	}
}
