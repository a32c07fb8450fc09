/*
 * Full-screen pager of three bundled guide images that closes itself when the user swipes past the
 * last page. onCreate must build the views, then the page views and adapter, then the listener,
 * and only then attach the adapter. The listener finishes the activity on the second idle scroll
 * state reached while on the last page. The back key is ignored, and the decoded bitmaps are
 * recycled in onDestroy.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.adapter.GuidePagerAdapter;
import cn.ellator.thmovie.film.util.Base64Util;
import cn.ellator.thmovie.film.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserGuideActivity extends FragmentActivity {
    /**
     * The page count, the bitmap array size and the last-page index are all taken from the length
     * of this array.
     */
    public static int[] guideImages = new int[]{R.drawable.user_guide_1, R.drawable.user_guide_2, R.drawable.user_guide_3};
    private final String TAG = "UserGuideActivity";
    private ViewPager guidePager;
    private GuidePagerAdapter pagerAdapter;
    private int currentPosition;
    /**
     * Arms the exit: set by the first idle state on the last page, and cleared by an idle state on
     * any other page.
     */
    private boolean finishOnLastSwipe = false;
    private ArrayList<View> pageViews;
    private Bitmap guideBitmaps[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initPages();
        setupPageListener();
        guidePager.setAdapter(pagerAdapter);
    }

    private void setupPageListener() {
        final int lastPage = guideImages.length - 1;
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Arriving on the last page only arms the flag. A later drag there that settles
                // idle again, with no page change, closes the screen, so merely reaching the last
                // page does not exit.
                if ((state == ViewPager.SCROLL_STATE_IDLE) && (currentPosition == lastPage) && finishOnLastSwipe) {
                    finish();
                } else if ((state == ViewPager.SCROLL_STATE_IDLE) && (currentPosition == lastPage)) {
                    finishOnLastSwipe = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    finishOnLastSwipe = false;
                }
            }
        });

    }

    private void initPages() {
        pagerAdapter = new GuidePagerAdapter(this);
        guideBitmaps = new Bitmap[guideImages.length];
        pageViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            // Each drawable is decoded into a bitmap kept in guideBitmaps, so onDestroy can
            // recycle it.
            guideBitmaps[i] = Base64Util.readBitmap(MyAppApplication.getAppContext(), guideImages[i]);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(guideBitmaps[i]);
            pageViews.add(imageView);
        }
        pagerAdapter.setViews(pageViews);
    }

    private void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_use_guide);
        // Must run before setupPageListener and the setAdapter call in onCreate, which both use
        // guidePager.
        guidePager = findViewById(R.id.pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Empty, so the guide can only be left by swiping past the last page.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    protected void onDestroy() {
        for (int i = 0; i < guideBitmaps.length; i++) {
            // Bitmaps already recycled are skipped. Each remaining one is recycled and followed by
            // a request for garbage collection.
            if (!guideBitmaps[i].isRecycled()) {
                guideBitmaps[i].recycle();
                System.gc();
            }
        }
        super.onDestroy();
    }

}
