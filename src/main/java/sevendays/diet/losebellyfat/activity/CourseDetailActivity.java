/*
 * Shows one course's detail screen. The course index arrives as the "index" int extra, and that
 * single value picks the picture, the text entry and the link opened by the bottom bar's third
 * button. onCreate must read the extra before building any views, because both initView and the
 * link listener read mIndex. Images are scaled against MyApplication.SCREEN_WIDTH, and a banner ad
 * is loaded last.
 */
package sevendays.diet.losebellyfat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import sevendays.diet.losebellyfat.R;
import sevendays.diet.losebellyfat.app.MyApplication;
import sevendays.diet.losebellyfat.util.BitmapUtils;

public class CourseDetailActivity extends Activity implements OnClickListener{
	
	/** 代表当前选中的课程的Index值*/
	private int mIndex;
	
	/**
	 * Course pictures by index. There are eight entries, so an index of 8 or more throws
	 * ArrayIndexOutOfBoundsException in initView.
	 */
	private final int [] R_DRAWABLE_COURSE=
		{
			R.drawable.img_course_1,R.drawable.img_course_2,R.drawable.img_course_3,
			R.drawable.img_course_4,R.drawable.img_course_5,R.drawable.img_course_6,
			R.drawable.img_course_7,R.drawable.img_course_8
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		
		// Must run before initView, which reads mIndex. The intent has to carry extras here, and
		// Bundle.getInt returns 0 when the "index" key is absent, which shows the first course.
		getData(getIntent().getExtras());
		initView(mIndex);
		initAd();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		System.gc();
	}
	/**
	 * 获取Intent中传入的要进入的课程详细介绍的具体下标
	 * 
	 * @param extras
	 */
	private void getData(Bundle extras) {
		mIndex=extras.getInt("index");
	}
	
	/**
	 * 初始化各个View
	 */
	private void initView(int index){
		initBottomBar();
		ImageView bg=(ImageView) findViewById(R.id.course_detail_bg);
		Bitmap bmBg=BitmapUtils.createScaledBitmap(this, R.drawable.bg_other, MyApplication.SCREEN_WIDTH, 0);
		bg.setImageBitmap(bmBg);
		
		ImageView img=(ImageView) findViewById(R.id.course_detail_img);
		Bitmap bmImg=BitmapUtils.createScaledBitmap(this, R_DRAWABLE_COURSE[mIndex], MyApplication.SCREEN_WIDTH, 0);
		img.setImageBitmap(bmImg);
		
		TextView textTv=(TextView) findViewById(R.id.course_detail_text);
		String [] textArr=getResources().getStringArray(R.array.course_detail_text);
		// Uses the parameter, which onCreate passes as mIndex, so the text always matches the
		// picture.
		textTv.setText(textArr[index]);
	}

	/**
	 * 初始化BottomBar
	 */
	private void initBottomBar(){
		//底栏的布局
		View bottomBarRoot=findViewById(R.id.course_detail_bottom);
		ImageView backBtn=(ImageView) bottomBarRoot.findViewById(R.id.bottom_bar_back);
		ImageView shareBtn=(ImageView) bottomBarRoot.findViewById(R.id.bottom_bar_share);
		ImageView appRcmdBtn=(ImageView) bottomBarRoot.findViewById(R.id.bottom_bar_app);
		
		// Usable bar width is the screen width minus four horizontal margins.
		int w=	MyApplication.SCREEN_WIDTH - getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin)*4;
		
		// The ratios 436, 205 and 440 add up to 1081, so the three buttons share w. With w = 1000,
		// integer division gives 403, 189 and 407 pixels, which is one pixel short of w.
		int wBack=w*436/1081;
		Bitmap bmBack=BitmapUtils.createScaledBitmap(this, R.drawable.btn_bottom_bar_back_normal, wBack,0);
		
		int wShare=w*205/1081;
		Bitmap bmShare=BitmapUtils.createScaledBitmap(this, R.drawable.btn_bottom_bar_share_normal, wShare,0);
		
		int wApp=w*440/1081;
		Bitmap bmApp=BitmapUtils.createScaledBitmap(this, R.drawable.btn_bottom_bar_link_course_detail_normal, wApp,0);
		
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
				String shareMsg=getResources().getString(R.string.course_detail_share);
				Intent i=new Intent();
				i.setAction(Intent.ACTION_SEND); 
				i.setType("text/plain"); 
				i.putExtra(Intent.EXTRA_TEXT,shareMsg); 
				// Wraps the send intent in a system chooser with no title, so the user picks the
				// sharing app.
				i=Intent.createChooser(i, null);
				
				startActivity(i);
			}
		});
		
		appRcmdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String [] linkArr=getResources().getStringArray(R.array.course_detail_link);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// mIndex is read at click time, so the link matches the course on screen.
				Uri uri = Uri.parse(linkArr[mIndex]);
				intent.setData(uri);
				startActivity(intent);				
			}
		});
	}
	
	private void initAd(){
		AdView adView=(AdView) findViewById(R.id.course_detail_ad);
		AdRequest adRequest = new AdRequest.Builder().build();		
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
}
