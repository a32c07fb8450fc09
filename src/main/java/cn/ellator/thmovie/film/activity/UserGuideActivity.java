/*
 * Shows the guideImages drawables as full-screen pages and leaves the guide when the user swipes
 * again on the last page. onCreate inflates the layout, decodes each drawable into guideBitmaps
 * with an ImageView page for each, then attaches the page listener and the adapter. The listener
 * records the selected page in currentPage and uses reachedLast to need that second swipe. If no
 * city is stored yet, it first opens the city picker page. onDestroy recycles the bitmaps.
 */
package cn.ellator.thmovie.film.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.adapter.GuidePagerAdapter;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.Base64Util;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserGuideActivity extends FragmentActivity {
	
	private int currentPage;
	private ViewPager pager;
	private Bitmap[] guideBitmaps;
	private ArrayList<View> pageViews;
	private GuidePagerAdapter pagerAdapter;
	private final String tag = "UserGuideActivity";
    /**
     * The page count and the last index checked in setupPageListener both come from this array's
     * length.
     */
    public static int[] guideImages = { R.drawable.user_guide_1, 
    	R.drawable.user_guide_2, R.drawable.user_guide_3 };
    /**
     * Set when scrolling settles on the last page; a second settle there while it is set ends the
     * guide.
     */
    private boolean reachedLast = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
		this.initPages();
		this.setupPageListener();
		pager.setAdapter(pagerAdapter);
	}

	private void setupPageListener() {
		final int maxSize = guideImages.length - 1;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				currentPage = index;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				/** 划到最后一页需要再滑一下,且滑回来时再判断页面索引,否则直接从第二页或其它页滑动到最后也会
				 * 进入首页,不合理
				 */
				if(state == 0 && currentPage == maxSize
						&& reachedLast) {
					String selectedCity = PreferenceUtil.getString(
							MyAppApplication.getAppContext(), "setlectedCityNo", "");
					if(StringUtils.isEmpty(selectedCity)){
						Intent intent=new Intent(UserGuideActivity.this,FirstDegWebViewActivity.class);
						intent.putExtra("url",HttpRequest2.CITY_URL);
						intent.putExtra("title", "选择城市_default/city");
						intent.putExtra("topBarStyle", "0");
						startActivity(intent);
					}
					// The guide finishes whether or not the city page was opened.
					finish();
				} else if(state == 0 && currentPage == maxSize) {
					reachedLast = true;
				} else if(state == 0) {
					reachedLast = false;
				}
			}
		});
	}

	private void initPages() {
		pagerAdapter = new GuidePagerAdapter(this);
    	guideBitmaps = new Bitmap[guideImages.length];
		pageViews = new ArrayList<View>();
		for(int i=0; i<guideImages.length; i++) {
	        guideBitmaps[i] = Base64Util.readBitmap(MyAppApplication.getAppContext(), guideImages[i]);
	        ImageView imageView = new ImageView(this);
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageView.setImageBitmap(guideBitmaps[i]);
	        pageViews.add(imageView);
		}
		pagerAdapter.setViews(pageViews);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
        // MainActivity opens this guide on a first start. Full screen is set before the layout is
        // inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_use_guide);
		pager = (ViewPager) findViewById(R.id.pager);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag); //统计页面
		MobclickAgent.onResume(this);           //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The empty body makes the back key do nothing while the guide is shown.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Recycles each bitmap decoded in initPages that is not recycled yet.
		for(int i=0; i<guideBitmaps.length; i++) {
			if(guideBitmaps[i].isRecycled() == false) {
				guideBitmaps[i].recycle();
				System.gc();
			}
		}
		super.onDestroy();
	}
}
