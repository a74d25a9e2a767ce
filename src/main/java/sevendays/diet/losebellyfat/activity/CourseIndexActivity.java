/*
 * Builds the grid of course buttons and unlocks the ones the user has reached through the daily
 * course button on the main screen. It reads two values from the default shared preferences that
 * MainActivity writes: the furthest course index and the day it was opened. A slot shows its
 * picture and opens CourseDetailActivity only when its position is at most that index and a day
 * has been stored. Every other slot gets a shared placeholder bitmap and no click listener. The
 * bottom bar and a banner ad are set up after the grid.
 */
package sevendays.diet.losebellyfat.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.app.MyApplication;
import sevendays.diet.losebellyfat.util.BitmapUtils;

public class CourseIndexActivity extends Activity implements OnClickListener{

	/**
	 * There are nine slots but only eight course pictures. MainActivity never stores an index
	 * above 7, so the ninth slot always stays a placeholder and R_DRAWABLE_COURSE_BTN is never
	 * read past its end.
	 */
	private final int [] R_ID_COURSE=
		{
			R.id.course_index_item_1, 	R.id.course_index_item_2, 	R.id.course_index_item_3,
			R.id.course_index_item_4, 	R.id.course_index_item_5, 	R.id.course_index_item_6,
			R.id.course_index_item_7, 	R.id.course_index_item_8,	R.id.course_index_item_9
		};
	
	private final int [] R_DRAWABLE_COURSE_BTN=
		{
			R.drawable.ic_course_1,	R.drawable.ic_course_2,	R.drawable.ic_course_3,
			R.drawable.ic_course_4,	R.drawable.ic_course_5,	R.drawable.ic_course_6,
			R.drawable.ic_course_7,	R.drawable.ic_course_8
		};
	
	private final int R_DRAWABLE_COURSE_UNSHOW=R.drawable.ic_course_unshow;

	
	/**
	 * Filled in slot order by initView, so position i holds the view for R_ID_COURSE[i].
	 */
	private ArrayList<ImageView> mCourseBtnList=new ArrayList<ImageView>();
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mCourseBtnList.get(msg.arg1)
				.setImageDrawable(getResources().getDrawable(R.drawable.ic_course_unshow));
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_index);
		
		int indexLast=getIndexLast();
		Log.e("MARR", "最后可以显示的是："+indexLast);
		
		initView(indexLast);
		initAd();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		System.gc();
	}
	
	/**
	 * 从sharedPreference中取得最后显示的课程的编号
	 * @return
	 */
	private int getIndexLast(){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The key "last_course_date" holds the course index, not a date. It returns 0 when nothing
		// is stored, which is the same as the first course.
		int lastCourse=sharedPreferences.getInt("last_course_date", 0);
		
		return lastCourse;
	}
	
	private int getDateLast(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The key "last_course_open" holds the day of the last unlock as a yyyyMMdd integer. A
		// value of 0 means the daily course button has never been used.
		int lastDate=sharedPreferences.getInt("last_course_open", 0);
		
		return lastDate;
	}
	
	
	
	/**
	 * 初始化各个View
	 */
	private void initView(int indexLast){
		ImageView bg=(ImageView) findViewById(R.id.course_index_bg);
		Bitmap bmBg=BitmapUtils.createScaledBitmap(this, R.drawable.bg_other, MyApplication.SCREEN_WIDTH, 0);
		bg.setImageBitmap(bmBg);
		
		View.inflate(this, R.layout.activity_course_index, null);
		// Each slot gets a third of the width left after four horizontal margins, so three slots
		// fill one row.
		int w=	(MyApplication.SCREEN_WIDTH - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)*4)/3;		
		Bitmap bitmapUnshow=BitmapUtils.createScaledBitmap(this, R.drawable.ic_course_unshow, w,0);
		
		/**
		 * 从SharedPreference中取出上一次点亮课程的时间
		 */
		int dateLast=getDateLast();
		
		for(int i=0;i<R_ID_COURSE.length;i++){
			final ImageView courseBtn=(ImageView) findViewById(R_ID_COURSE[i]);
			mCourseBtnList.add(courseBtn);
			
			//下标不超过最后点亮的课程，且已经点亮过课程时才显示
			if (i<=indexLast&&dateLast>0) {
				Bitmap bm=BitmapUtils.createScaledBitmap(this, R_DRAWABLE_COURSE_BTN[i], w,0);
				courseBtn.setImageBitmap(bm);
				
				courseBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The course index comes from the clicked view's tag string, not from i.
						// The tag must parse as an integer, or Integer.parseInt throws
						// NumberFormatException.
						String tag=(String) v.getTag();
						int index=Integer.parseInt(tag);
						
						Intent i=new Intent();
						i.setClass(CourseIndexActivity.this, CourseDetailActivity.class);
						i.putExtra("index", index);
						startActivity(i);
					}
				});
			}else{
				// All locked slots share the one placeholder bitmap scaled above.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						courseBtn.setImageBitmap(bitmapUnshow);
					}
				});
			}			
		}
		
		initBottomBar();
	}
	
	/**
	 * 初始化BottomBar
	 */
	private void initBottomBar(){
		//底栏的布局
		View bottomBarRoot=findViewById(R.id.course_index_bottom_bar);
		ImageView backBtn=(ImageView) bottomBarRoot.findViewById(R.id.bottom_bar_back);
		ImageView shareBtn=(ImageView) bottomBarRoot.findViewById(R.id.bottom_bar_share);
		ImageView appRcmdBtn=(ImageView) bottomBarRoot.findViewById(R.id.bottom_bar_app);
		
		int w=	MyApplication.SCREEN_WIDTH - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)*4;
		
		int wBack=w*436/1081;
		Bitmap bmBack=BitmapUtils.createScaledBitmap(this, R.drawable.btn_bottom_bar_back_normal, wBack,0);
		
		int wShare=w*205/1081;
		Bitmap bmShare=BitmapUtils.createScaledBitmap(this, R.drawable.btn_bottom_bar_share_normal, wShare,0);
		
		int wApp=w*440/1081;
		Bitmap bmApp=BitmapUtils.createScaledBitmap(this, R.drawable.btn_bottom_bar_link_step_counter_normal, wApp,0);
		
		backBtn.setImageBitmap(bmBack);
		shareBtn.setImageBitmap(bmShare);
		appRcmdBtn.setImageBitmap(bmApp);
		
		//添加OnClickListener
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareMsg=getResources().getString(R.string.course_index_share);
				Intent i=new Intent();
				i.setAction(Intent.ACTION_SEND); 
				i.setType("text/plain"); 
				i.putExtra(Intent.EXTRA_TEXT,shareMsg); 
				i=Intent.createChooser(i, null);
				
				startActivity(i);
			}
		});
		
		appRcmdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Unlike the detail screen, this button opens one fixed link from the
				// course_index_link string resource.
				Uri uri = Uri.parse((String)getText(R.string.course_index_link));
				intent.setData(uri);
				startActivity(intent);				
			}
		});
	}
	
	private void initAd(){
		AdView adView=(AdView) findViewById(R.id.course_index_ad);
		AdRequest adRequest = new AdRequest.Builder().build();		
		adView.loadAd(adRequest);
	}
	
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
}
