/*
 * Hosts the app's bottom tab bar, with one fragment per tab, and routes navigation into it.
 * initView builds the tabs from tabFragments, tabIcons and the options titles, then caches each
 * tab's text, icon and badge views. initData reads the launch intent's "index", "url" and
 * "pageType" extras to pick the starting tab, optionally open the ads screen, and start fetching
 * tab skins. Later intents and activity results select tabs through tabTags. Back presses go to
 * the current tab's fragment before a double-press exit. Skins arrive as lists of image URLs; each
 * image is downloaded, copied to the app images directory, and installed as a state drawable once
 * eight download callbacks have arrived.
 */
package cn.ellator.thmovie.film.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.Constants;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.activity.dy.ShowAdsActivity;
import cn.ellator.thmovie.film.bridge.KeyHandler;
import cn.ellator.thmovie.film.data.TabImages;
import cn.ellator.thmovie.film.fragment.ActivitysFragment;
import cn.ellator.thmovie.film.fragment.BaseFragment;
import cn.ellator.thmovie.film.fragment.BuyTicketsFragment;
import cn.ellator.thmovie.film.fragment.HomeFragment;
import cn.ellator.thmovie.film.fragment.MallFragment;
import cn.ellator.thmovie.film.fragment.MyFragment;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.RequestHelper;
import cn.ellator.thmovie.film.util.UpdateHelper;
import cn.ellator.thmovie.film.widget.FragmentTabHost;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, KeyHandler {

    /**
     * URL from the launch intent, kept for the fragments through getInitialUrl.
     */
    private String initialUrl;
    private final String TAG = "MainActivity";
    public FragmentTabHost tabHost;
    /**
     * Position of the selected tab, updated in onTabChanged; initData only logs it.
     */
    private int currentIndex = 0;
    private LayoutInflater inflater;
    private TextView homeTabText;
    private ImageView homeTabIcon;
    private ImageView findTabIcon;
    private ImageView mallTabIcon;
    private ImageView mineTabIcon;
    /**
     * Used by onActivityResult, onNewIntent and initData to turn the "index" extra into a tab
     * position, and by BuyTicketsFragment to name a tab by its position. These are not the fragment
     * tags; those are the tab titles.
     */
    public static String[] tabTags = {"homePage", "activity", "mall", "mine"};
    /**
     * Five fragment classes in tab order. tabIcons matches them index for index, while tabTags
     * names only the first four, so an "index" extra cannot pick the fifth tab.
     */
    private Class[] tabFragments = new Class[]{
            HomeFragment.class,
            ActivitysFragment.class,
            MallFragment.class,
            MyFragment.class,
            BuyTicketsFragment.class,
    };
    private int[] tabIcons = new int[]{
            R.drawable.selector_tab_home_btn,
            R.drawable.selector_tab_find_btn,
            R.drawable.selector_tab_mall_btn,
            R.drawable.selector_tab_mine_btn,
            R.drawable.selector_tab_tickets_btn,
    };
    /**
     * One title per tab. initView copies R.array.options into it, so that resource holds one
     * entry per tab, in tab order.
     */
    private String[] tabTitles = new String[tabFragments.length];
    private TextView findTabText;
    private TextView mallTabText;
    private TextView mineTabText;
    private long lastBackPressTime = 0;
    /**
     * Both arrays are sized from tabTitles, and so from tabFragments, giving one slot per tab in
     * tab order.
     */
    private TextView[] tabTextViews = new TextView[tabTitles.length];
    private ImageView[] tabImageViews = new ImageView[tabTitles.length];
    public static boolean sFirstLaunch = false;
    /**
     * Counts callbacks from both onCache and onSuccess across all tab image downloads; the
     * drawables are installed when the count reaches exactly 8.
     */
    private int imageLoadCount;
    /**
     * Set at install time in onCache when some tab has no pressed image file.
     */
    private boolean tabImageMissing;
    private int pageType = 0;

    // 切换到指定tab，不是第4个tab时稍后切回首页
    private Handler tabSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace for what 1: tab 1 shows at once, a message with what 3 shows tab 3 after 300
            // ms, and the runnable returns to tab 0 after 700 ms. The message for 3 schedules
            // nothing further.
            int index = msg.what;
            tabHost.setCurrentTab(index);
            if (index != 3) {
                tabSwitchHandler.sendEmptyMessageDelayed(3, 300);
                tabSwitchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabHost.setCurrentTab(0);
                    }
                }, 700);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "index" selects a tab, as in onActivityResult; "url" loads in the current tab's fragment.
        String index = intent.getStringExtra("index");
        if (index != null) {
            // executePendingTransactions attaches the newly selected tab's fragment now, so the
            // lookup by the current tag below finds it.
            tabHost.setCurrentTab(tabIndexOf(index));
            getSupportFragmentManager().executePendingTransactions();
        }
        String url = intent.getStringExtra("url");
        String tag = tabHost.getCurrentTabTag();
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            // url is passed on as found, including null when the intent has no "url" extra.
            fragment.loadUrl(url);
        }
    }

    /** The position of the tab named tag in tabTags, or 0 for an unknown or missing tag. */
    private int tabIndexOf(String tag) {
        // If a tag appears more than once the last match wins; a null tag matches nothing, because
        // equals is called on the array entry.
        int index = 0;
        for (int i = 0; i < tabTags.length; i++) {
            if (tabTags[i].equals(tag)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void initData() {
        Intent intent = this.getIntent();
        String index = intent.getStringExtra("index");
        initialUrl = intent.getStringExtra("url");
        // HomeFragment and ActivitysFragment open initialUrl on their first resume, then clear this.
        sFirstLaunch = true;
        pageType = intent.getIntExtra("pageType", 0);
        // Any MovieWelcomeActivity still open is finished through AppManager.
        AppManager.getInstance().finishActivitiesOfClass(MovieWelcomeActivity.class);
        // pageType为1时去播放广告
        if (pageType == 1) {
            Intent intent1 = new Intent(getApplicationContext(), ShowAdsActivity.class);
            startActivity(intent1);
        }

        // Tab skins are requested first; the icons change only after the downloads report back
        // through their callbacks.
        loadTabImages();
        // A missing or unknown index selects tab 0.
        tabHost.setCurrentTab(tabIndexOf(index));
        Logger.log(TAG, "initData mCurrentIndex = " + currentIndex);
    }

    @Override
    protected void initBaseViews() {
        super.initBaseViews();
    }

    public String getInitialUrl() {
        return initialUrl;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        this.setSwipeBackEnable(false);
        // The guide shows when firstIn is 0, when no version is stored, or when the installed
        // version code is higher. For example, stored 12 and current 13 shows it and stores 13.
        int firstIn = PreferenceUtil.getInt(this, "firstIn", 0);
        int oldVerCode = PreferenceUtil.getInt(this, "oldVerCode", 0);
        int curVerCode = UpdateHelper.getVersionCode(this);
        // 首次进入、未记录版本或升级后显示引导页
        if (firstIn == 0 || oldVerCode == 0 || curVerCode > oldVerCode) {
            PreferenceUtil.putInt2(this, "oldVerCode", curVerCode);
            startActivity(new Intent(this, UserGuideActivity.class));
        }
        AppManager.getInstance().addActivity(this);
        // The titles also serve as the fragment tags used by onBackPressed, onNewIntent and
        // refreshTabFragments, so two equal titles would make those lookups find the same
        // fragment.
        String[] tempStringArrs = getResources().getStringArray(R.array.options);
        for (int i = 0; i < tempStringArrs.length; i++) {
            tabTitles[i] = tempStringArrs[i];
        }
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        tabHost.setup(MainActivity.this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(R.color.transport);
        /**得到fragment的个数*/
        int count = tabFragments.length;
        for (int i = 0; i < count; i++) {
            // The title is the tab's tag, and FragmentTabHost builds the fragment from its class
            // with null arguments.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        enterAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.text_open_enter);
        // Each tab's views are looked up and cached, in tab order.
        for (int i = 0; i < count; i++) {
            // getChildAt(i) is the indicator view built by createTabView, so these lookups return
            // its R.id.textview and R.id.imageview.
            tabTextViews[i] = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
            tabImageViews[i] = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageview);
        }
        homeTabText = tabTextViews[0];
        homeTabIcon = tabImageViews[0];
        findTabText = tabTextViews[1];
        findTabIcon = tabImageViews[1];
        mallTabText = tabTextViews[2];
        mallTabIcon = tabImageViews[2];
        mineTabText = tabTextViews[3];
        mineTabIcon = tabImageViews[3];
        // Badge views are cached for the first four tabs only, and setTabRedDot changes nothing
        // for any other position.
        homeTabTip = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tv_msg_tip);
        findTabTip = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.tv_msg_tip);
        mallTabTip = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_msg_tip);
        mineTabTip = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(R.id.tv_msg_tip);
    }

    @Override
    public void initListener() {
        // 设置Tabhost的事件监听器
        tabHost.setOnTabChangedListener(this);

    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View createTabView(int index) {
        // index selects the icon and the title from the parallel arrays, so both arrays need an
        // entry for every fragment.
        View view = inflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageDrawable(getResources().getDrawable(tabIcons[index]));
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(tabTitles[index]);
        return view;
    }

    /**
     * 设置tab选项卡的状态(点击,获得焦点等事件变化)
     */
    private StateListDrawable createTabStateDrawable(String normalPath, String pressPath) {
        Drawable focused = Drawable.createFromPath(pressPath);
        Drawable unFocused = Drawable.createFromPath(normalPath);
        StateListDrawable stateListDrawable = new StateListDrawable();
        int pressed = android.R.attr.state_pressed;
        int checked = android.R.attr.state_checked;
        int selected = android.R.attr.state_selected;
        stateListDrawable.addState(new int[]{checked}, focused);
        stateListDrawable.addState(new int[]{pressed}, focused);
        stateListDrawable.addState(new int[]{selected}, focused);
        stateListDrawable.addState(new int[]{}, unFocused);
        return stateListDrawable;
    }

    private TextView homeTabTip;
    private TextView findTabTip;
    private TextView mallTabTip;
    private TextView mineTabTip;

    @Override
    public boolean setTabRedDot(int position, boolean show) {
        boolean containTab = false;
        if (show) {
            switch (position) {
                case 0:
                    homeTabTip.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    findTabTip.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mallTabTip.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mineTabTip.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            containTab = true;
        } else {
            switch (position) {
                case 0:
                    homeTabTip.setVisibility(View.GONE);
                    break;
                case 1:
                    findTabTip.setVisibility(View.GONE);
                    break;
                case 2:
                    mallTabTip.setVisibility(View.GONE);
                    break;
                case 3:
                    mineTabTip.setVisibility(View.GONE);
                    break;
            }
        }
        return containTab;
    }

    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
        String mFragmentName = tabHost.getCurrentTabTag();
        Logger.log(TAG, "tag = " + mFragmentName);
        BaseFragment mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(mFragmentName);

        // The fragment handles the back press first; only when there is none or it cannot go back
        // does the exit rule apply. The first press shows a toast and records the time, and a
        // second press within 2000 ms reports to analytics and exits through AppManager.
        if (mFragment == null || !mFragment.canGoBack()) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                DialogUtil.showToast(this, getString(R.string.exitsystem));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                MobclickAgent.onKillProcess(this);
                AppManager.getInstance().onAppExit(this);
            }

        } else {
            mFragment.goBack();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult requestCode = " + requestCode);
        // Only cancelled results that carry data switch tabs. The loop is the same lookup as
        // tabIndexOf, so an unknown or missing tag lands on tab 0.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            String tag = data.getStringExtra("index");
            int index = 0;
            for (int i = 0; i < tabTags.length; i++) {

                if (tabTags[i].equals(tag)) {
                    index = i;
                }
            }
            Logger.log(TAG, "index = " + index + "tag = " + tag);
            switch (index) {
                case 0:
                    Logger.log(TAG, "back home");
                    tabHost.setCurrentTab(index);
                    break;
                case 1:
                    Logger.log(TAG, "bakc find");
                    tabHost.setCurrentTab(index);
                    break;
                case 2:
                    Logger.log(TAG, "back mall");
                    tabHost.setCurrentTab(index);
                    break;
                case 3:
                    Logger.log(TAG, "back my");
                    tabHost.setCurrentTab(index);
                    break;
                default:
                    tabHost.setCurrentTab(0);
                    break;
            }
        } else if (resultCode == Constants.PAY_REQUEST_CODE) {// 网页支付页返回，交给当前tab的页面
            getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is opened here and paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onTabChanged(String arg0) {
        Logger.log(TAG, "onTabChanged s= " + arg0);
        // currentIndex is the only state that a tab change updates.
        currentIndex = tabHost.getCurrentTab();
        Logger.log(TAG, "mCurrentIndex = " + currentIndex);

        for (int i = 0; i < tabFragments.length; i++) {
            if (i == currentIndex) {
            }
        }
    }

    private Animation enterAnimation;

    private void loadTabImages() {
        // Sent with null params; the JSON reply is mapped onto TabImages. onError, onCancelled and
        // onFinished do nothing, so a failed request leaves the built-in icons in place.
        RequestHelper.post(HttpRequest2.SKIN_URL, null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(TAG, "XUtil iresult = " + result);
                final TabImages tab = new Gson().fromJson(result, TabImages.class);
                List<TabImages.DataBean.AndroidBean.UnseletetedImagesBeanX> unseletetedImg = tab.getData().getAndroid().getUnseletetedImages();
                List<TabImages.DataBean.AndroidBean.SelectedImagesBeanX> seletetedImg = tab.getData().getAndroid().getSelectedImages();
                // Files are named by list position: entry i becomes tabImgi_normal and
                // tabImgi_press, which is how the install step pairs them with tab i.
                for (int i = 0; i < unseletetedImg.size(); i++) {
                    downloadTabImage(unseletetedImg.get(i).getUrl(), "tabImg" + i + "_normal");
                }

                for (int j = 0; j < seletetedImg.size(); j++) {
                    downloadTabImage(seletetedImg.get(j).getUrl(), "tabImg" + j + "_press");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void downloadTabImage(String url, final String imgName) {
        Logger.log(TAG, "XUtil loadTabImages url = " + url + ", imgName = " + imgName);
        RequestHelper.downloadImage(url, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File result) {//缓存方法
                // Returning false tells xUtils not to trust the cached file, so it still fetches
                // the image and onSuccess follows.
                imageLoadCount++;
                Logger.log(TAG, "XUtil缓存路径1onCache" + imageLoadCount + "：" + result.getAbsolutePath());
                String aimImgPath = CacheUtils.getAppImagesDirPath() + File.separator + imgName + ".jpg";
                File imgFile = new File(aimImgPath);
                // Copies only when no named copy exists yet, whereas onSuccess always copies over
                // it.
                if (!imgFile.exists()) {
                    boolean copySuccess =copyImageToCache(result, imgName);

                    Logger.log(TAG, "XUtil再次复制文件是否成功：" + copySuccess);
                }
                // 在第八张图下载完后，设置所有缓存图片
                if(imageLoadCount == 8){
                    // tabImageViews has five slots, so i runs from 0 to 4. A tab with no pressed
                    // file keeps its current icon. Only the pressed file is checked, so a missing
                    // normal file leaves the default state without a drawable.
                    for (int i = 0; i < tabImageViews.length; i++) {
                        if (new File(CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_press.jpg").exists()) {
                            tabImageViews[i].setImageDrawable(createTabStateDrawable(
                                    CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_normal.jpg",
                                    CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_press.jpg"));
                            Logger.log(TAG, "XUtil缓存路径1onCache 设置成功 " + CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_press.jpg");
                        } else {
                            tabImageMissing = true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onSuccess(File result) {
                imageLoadCount++;
                Logger.log(TAG, "XUtil缓存路径1onSuccess" + imageLoadCount + "：" + result.getAbsolutePath());
                Logger.log(TAG, "XUtil缓存路径文件：" + CacheUtils.getAppImagesDirPath() + File.separator + imgName + ".jpg");

                // Each successful download writes its named copy again, replacing whatever was
                // there.
                boolean copyRes = copyImageToCache(result, imgName);
                Logger.log(TAG, "XUtil复制文件是否成功：" + copyRes);
                // 在第八张图下载完后，设置所有缓存图片
                if(imageLoadCount == 8){
                    for (int i = 0; i < tabImageViews.length; i++) {
                        if (new File(CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_press.jpg").exists()) {
                            tabImageViews[i].setImageDrawable(createTabStateDrawable(
                                    CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_normal.jpg",
                                    CacheUtils.getAppImagesDirPath() + File.separator + "tabImg" + i + "_press.jpg"));
                            Logger.log(TAG, "XUtil缓存路径1onSuccess 设置成功 " + i);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private boolean copyImageToCache(File result, String imgName) {
        // The target is the images directory plus imgName and ".jpg", e.g. tabImg2_press.jpg, and
        // the result is what FileUtil.copy reports.
        return FileUtil.copy(result.getAbsolutePath(), CacheUtils.getAppImagesDirPath() + File.separator + imgName + ".jpg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
    }

    public void refreshTabFragments() {
        // Fragments are looked up by title, the tag set in initView; titles with no fragment are
        // skipped.
        for (String tableStr : tabTitles) {
            BaseFragment mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tableStr);
            if (mFragment != null) {
                mFragment.refreshNotify();
            }
        }
    }
}
