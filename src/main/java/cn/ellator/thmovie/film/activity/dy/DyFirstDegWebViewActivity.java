/*
 * Hosts a Crosswalk XWalkView that shows an H5 page whose URL, title and top-bar style come from
 * the launch intent, and lets the page drive native navigation through a JavaScript object
 * registered as "appBridge". The resource client times each page load across its callbacks and
 * appends the figures, with memory use, to a monitor log. The header back button, the back_bt view
 * and the hardware back key all go through clickBack, which asks the page's own webBridge first
 * and falls back to appBridge.close. A finished left-edge swipe goes through switchToWebView,
 * which steps back in the web history or finishes the activity. Links with a non-self target open
 * DySeventhDegWebViewActivity for a result, and a result code of 51 makes this page reload.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.widget.MyGifView;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class DyFirstDegWebViewActivity extends DyBaseActivity implements View.OnClickListener {
	private static final String TAG = "DyFirstDegWebViewActivity";
	/**
	 * Shared by the bridge and openNewPage's startActivityForResult, so both launch paths report
	 * back under the same code.
	 */
	private static final int REQUEST_CODE_NEW_PAGE = 2 ;

	private boolean backPressIntercepted  = false ;
	private crosswalkWebAppBridge appBridge ;
	private SwipeBackLayout swipeBackLayout;
	/**
	 * Last state reported by the swipe listener; the touch listener consumes ACTION_CANCEL while
	 * it is nonzero.
	 */
	private int swipeState ;
	private String targetUrl ;
	private String pageSource ;
	/**
	 * Time of the last accepted ACTION_DOWN on the web view, used for the 500 ms press filter.
	 */
	private long lastTouchDownTime ;
	private JSONObject backParams ;
	private JSONObject backParamsData ;  //传的参数
	private PageResourceClient resourceClient;
	/**
	 * Copy of the intent URL taken in initData for the one-shot layout listener to load.
	 */
	private String firstLoadUrl ;
	  
	@Override
	public int getLayoutResID() {
		return R.layout.dy_common_activity_page;
	}

	@Override
	public void initView() {
    	// Registers this screen on the app's activity stack, which close() and switchToWebView use
    	// to finish activities.
    	AppManager.getInstance().addActivity(this);
    	Logger.log(TAG, "activity size = "+AppManager.getActivityStack().size());

		// The inherited field names do not match the ids: backButton holds reload_btn and
		// titleTextView holds the load-fail text. onClick dispatches by view id, not by field.
		webView = findView(R.id.xwalkView);
		loadingLayout = findView(R.id.load_bg);
		loadingGifView = findView(R.id.progressbar);
		errorLayout = findView(R.id.load_fail_layout);
		errorImageView = findView(R.id.load_fail_iv);
		titleTextView = findView(R.id.tv_load_fail);
		footerLayout = findView(R.id.left_back_layout);
		messageTextView = findView(R.id.back_bt);
		backButton = findView(R.id.reload_btn);

    	footerLayout.setOnClickListener(this);
    	messageTextView.setOnClickListener(this);
    	backButton.setOnClickListener(this);

        // Swipe-back is tracked only from the left edge.
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

    	// Creates resourceClient here; loadUrl calls it, so no load may be issued before this
    	// runs.
    	initWebView();
	}
	
	/**
	 * Runs from initData after the intent extras are read. topBarStyle maps "2" to the normal back
	 * icon, "0" or a missing value to the pressed icon, "3" to a close icon, and "1" hides the
	 * header; any other value leaves the header as laid out.
	 */
	private void initTopBar(){
		bottomLayout = findView(R.id.ll_common_header);
		infoTextView = findView(R.id.header_title);
		footerLayout = findView(R.id.left_back_layout);
		messageTextView = findView(R.id.back_bt);
    	
		if(!StringUtils.isEmpty(navTitle)){
			infoTextView.setText(navTitle);
		}
		if(StringUtils.isEmpty(pageType)){
			pageType = "0"; //未传topBarStyle时默认为0
		}
		if(pageType.equals("2")){
			setBackIcon(R.drawable.ic_back_btn_nomal);
		}else if(pageType.equals("0")){
			setBackIcon(R.drawable.ic_back_btn_press);
		}else if(pageType.equals("3")){
			setBackIcon(R.drawable.ic_close);
		}else if(pageType.equals("1")){
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
     * size first; without bounds the icon would not appear.
     */
    private void setBackIcon(int id){
    	Resources res = getResources();
    	Drawable img_back = res.getDrawable(id);
        img_back.setBounds(0, 0, img_back.getMinimumWidth(),img_back.getMinimumHeight());
        messageTextView.setCompoundDrawables(img_back,null,null,null);
    }
    
	/**
	 * Times a load in stages: shouldOverrideUrlLoading marks the start, the first onLoadStarted
	 * after it gives the response time, onDocumentLoadedInFrame the document time and
	 * onLoadFinished the full time. Example: start 1000, load started 1200, document 1800,
	 * finished 2100 gives durationRespose 200, loadTime 800, durationCloseLoad 600 and
	 * finishLoadTime 1100 ms.
	 */
	public class PageResourceClient extends BaseXWalkResourceClient{

		public PageResourceClient(XWalkView view, Activity activity,
				RelativeLayout progressbar, MyGifView gifBar,
				LinearLayout loadFailLayout, ImageView ivLoadFail,
				TextView tvLoadFail) {
			super(view, activity, progressbar, gifBar, loadFailLayout, ivLoadFail,
					tvLoadFail);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			Logger.log(TAG,"shouldOverrideUrlLoading url=="+url);  
			// Arms onLoadStarted so only the first start after this navigation sets the response
			// time.
			isStartResponseTime = true;
			startTime = System.currentTimeMillis();
			Logger.log(TAG, "startTime = " + StringUtils.formatTime(startTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.log(TAG, "总内存：" + MobileUtil.formatFileSize(MobileUtil.getTotalMemory(getApplicationContext()), false) + ",可用内存:" + MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(getApplicationContext()), false));
			// Snapshot of free memory; onDocumentLoadedInFrame subtracts the later figure, so the
			// field ends up holding how much free memory fell during the load.
			loadUsedMemory = MobileUtil.getAvailableMemory(getApplicationContext());
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onDocumentLoadedInFrame(XWalkView xWalkView, long frameId) {
			endTime = System.currentTimeMillis();
			Logger.log(TAG, "endTime = " + StringUtils.formatTime(endTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			loadTime = endTime - startTime;
			durationCloseLoad = endTime - startResponseTime;
			// Written before the load finishes, so this report passes 0 for the finish time;
			// onLoadFinished writes a second report with it.
			CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildPageLoadReport(pageUrl, startTime, durationRespose, durationCloseLoad, loadTime, 0L));
			loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(getApplicationContext());
			super.onDocumentLoadedInFrame(xWalkView, frameId);
		}
		
		@Override
		public void onLoadStarted(XWalkView view, String url) {
			Logger.log(TAG, "onLoadStarted url="+url);
			Logger.log(TAG, "onLoadStarted time = " + System.currentTimeMillis());
			// Later onLoadStarted calls for the same navigation (subframes, redirects) keep the
			// first response time because the flag is cleared here.
			if (isStartResponseTime) {
				startResponseTime = System.currentTimeMillis();
				durationRespose = startResponseTime - startTime;
				isStartResponseTime = false;
			}
			super.onLoadStarted(view, url);
		}
		
		@Override
		public void onLoadFinished(XWalkView view, String url) {
			super.onLoadFinished(view, url);
			finishEndTime = System.currentTimeMillis();
			Logger.log(TAG, "finishEndTime = " + StringUtils.formatTime(finishEndTime, "yyyy-MM-dd HH:mm:ss:SSS"));
			Logger.log(TAG, "finishEndTime = " + finishEndTime);
			finishLoadTime = finishEndTime - startTime;
			Logger.log(TAG, "onLoadFinished,耗时:"+finishLoadTime+"ms");
			CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildPageLoadReport(pageUrl, startTime, durationRespose, durationCloseLoad, loadTime, finishLoadTime));
		}
	}
	
	
	 public void initWebView(){
	    	webView.getSettings().setSupportZoom(true);
			resourceClient = new PageResourceClient(webView, this, loadingLayout, loadingGifView, errorLayout, errorImageView, titleTextView);
			webView.setResourceClient(resourceClient);
			// The title callback keeps the header text, navTitle and pageUrl current; pageUrl
			// names the page in the log reports and in the analytics calls in onResume and
			// onPause.
			webView.setUIClient(new BaseXWalkUIclient(webView){
				@Override
				public void onReceivedTitle(XWalkView view, String title) {
					infoTextView.setText(title);
					navTitle = title;
					pageUrl = view.getUrl();
					super.onReceivedTitle(view, title);
				}
				
				@Override
				public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
					Logger.log(TAG, "onPageLoadStopped url=="+url);
					super.onPageLoadStopped(view, url, status);
				}
			    
			});
			appBridge = new AppBridge(this, webView, handler, loadingGifView, REQUEST_CODE_NEW_PAGE);
			// The name must stay "appBridge": clickBack's script calls appBridge.close as its
			// fallback.
			webView.addJavascriptInterface(appBridge, "appBridge");
	    }
	    
	    @Override
	    public void initListener() {
	    	initWebViewListeners();
	    	
	    	swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

				@Override
				public void onScrollStateChange(int state, float scrollPercent) {
					Log.e("-->","SwipeListener onScrollStateChange = " + state+",scrollPercent = "+scrollPercent);
					// Kept only for the touch listener's ACTION_CANCEL check.
					swipeState = state ;
				}

				@Override
				public void onEdgeTouch(int edgeFlag) {
					Log.e("-->","SwipeListener onEdgeTouch edgeFlag = " + edgeFlag);
				}

				@Override
				public void onScrollOverThreshold() {
					Log.e("-->","SwipeListener onScrollOverThreshold");
				}
	    		
			});
	    	
	    	// When a swipe completes, the callback navigates back in the page history or finishes
	    	// the activity through switchToWebView.
	    	swipeBackLayout.setOnSwipeFinishListener(new SwipeBackLayout.a_2() {
				
				@Override
				public void a(float scrollPercent) {
					swipeBackLayout.b();
					switchToWebView();
				}
			});
	    	
	    }
	    
	    private void initWebViewListeners() {
	    	webView.setOnTouchListener(new View.OnTouchListener() {   
	        	
			    @Override	
			    public boolean onTouch(View v, MotionEvent event) {   
			        switch (event.getAction()) {   
			            case MotionEvent.ACTION_UP:   
			            	Logger.log(TAG, "ACTION_UP");   
			                break;   
			            case MotionEvent.ACTION_DOWN:   
			            	Logger.log(TAG, "ACTION_DOWN");  
			            	long currentTime = System.currentTimeMillis() ;   
			            	// 忽略500ms内的重复按下
			            	if(currentTime - lastTouchDownTime < 500){
			            		return true;
			            	}
			            	lastTouchDownTime = System.currentTimeMillis();   
			                break;   
			            case MotionEvent.ACTION_MOVE:   
			            	Logger.log(TAG, "ACTION_MOVE");   
			                break;   
			            case MotionEvent.ACTION_CANCEL:   
			            	Logger.log(TAG, "ACTION_CANCEL"); 
			            	// While a swipe-back gesture is in progress, the cancel event is kept
			            	// from the web view.
			            	if(swipeState != 0){
			            		return true ;
			            	}
			                break;   
			            default:  
			                break;   
			        }   
			          
			        return false ;   
			    }   
			});
	    	
	        webView.setOnLongClickListener(new View.OnLongClickListener() {
	    		
	            @Override
	            public boolean onLongClick(View v) {
	            	Logger.log(TAG, "long click...");
	                // Returning false leaves long-press handling to the web view.
	                return false;   
	            }   
	        });
		}
	    
		@Override
		public void initData() {
			String userAgent = webView.getUserAgentString() ;
			// The check keeps the app tag from being appended twice when the view already carries
			// it.
			if(!userAgent.contains("AppVersion")){
				webView.setUserAgentString(userAgent+" AppVersion/"+ appVersion + "_dyAPP_");
			}
			Logger.log(TAG, "userAgent："+webView.getUserAgentString());
			launchIntent = getIntent();
	    	dataJson = launchIntent.getStringExtra("flag");
	    	targetUrl = launchIntent.getStringExtra("url");
	    	navTitle = launchIntent.getStringExtra("title");
	    	pageType = launchIntent.getStringExtra("topBarStyle");
	    	pageSource = launchIntent.getStringExtra("pageSource");
			initTopBar();
			firstLoadUrl = targetUrl ;
			// The first URL is loaded only after the view has been laid out and has no URL yet.
			// The listener then removes itself so later layouts do not reload; if a URL is already
			// set it stays registered and does nothing.
			webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){   
				@Override  
			    public void onGlobalLayout() { 
					if(StringUtils.isEmpty(webView.getUrl())){
						loadUrl(firstLoadUrl);
						webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
			    }  
			});
		}

	

		@Override
		public void onBackPressed() {
			clickBack();
		}
		
		/**
		 * Builds {"data":{"from":"apptest","isRoot":"0"}} and runs a script that calls the page's
		 * webBridge.onBackPressed. If that throws, for example because the page defines no
		 * webBridge, the catch passes the JSON to appBridge.close, whose isRoot "0" falls through
		 * to the TRANSWEBVIEW message.
		 */
		public void clickBack(){
			backParams = new JSONObject();
			backParamsData = new JSONObject();
			try {
				backParamsData.put("from", "apptest");
				backParamsData.put("isRoot", "0");
				backParams.put("data", backParamsData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.log(TAG, "params-->"+backParams.toString());
			loadUrl("javascript:try{webBridge.onBackPressed()}catch(e){appBridge.close('"+backParams+"')}");
		}

		@Override
		public void loadUrl(String url) {  //load h5
			// Sets the resource client's show-start-load flag before every load, including the
			// javascript: URLs sent by clickBack.
			resourceClient.setShowStartLoad(true) ;
			webView.load(url, null);
		}
		
		@Override
		protected void switchToWebView() {
			Logger.log(TAG, "xWalkViewGoBack");
			int count = webView.getChildCount();
			Logger.log(TAG, "数量" + count);
			// Goes back one history entry only when history allows it and the view has more than
			// one child; otherwise this activity is finished through AppManager.
			if (webView != null && webView.getNavigationHistory().canGoBack() && webView.getChildCount() > 1) {
				webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
			} else {
				AppManager.getInstance().finishActivity(this);
			}

		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// The back key is consumed on both down and up, but onBackPressed runs only on up, so
			// one press triggers one clickBack. Other keys get default dispatch.
			boolean handled = true ;
			if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
				if(event.getAction() == KeyEvent.ACTION_UP) {
					onBackPressed();
				}
			}else{
				handled = super.dispatchKeyEvent(event);
			}
			return handled ;
		}

		@Override
		public void onClick(View v) {
			int viewId =  v.getId() ;
			switch (viewId) {
			case R.id.left_back_layout:  //返回
				clickBack();
				break;
			case R.id.reload_btn:
				// Reload shows the loading layer again and loads the intent URL, not the page
				// currently shown.
				loadingLayout.setVisibility(View.VISIBLE);
				loadingGifView.setPaused(false);
				loadUrl(targetUrl);
				break;
			case R.id.back_bt:
				clickBack();
				break;
			default:
				break;
			}
		}
		
		/**
		 * 跳转到新页面
		 * @param params  0 url  1 title  2 pagetype
		 */
		public void openNewPage(String ... params) {
			// Arguments are positional (url, title, topBarStyle); fewer than three throws
			// ArrayIndexOutOfBoundsException.
			Intent intent = new Intent();
			intent.putExtra("url", params[0]) ;
			intent.putExtra("title", params[1]) ;
			intent.putExtra("topBarStyle", params[2]) ;
			intent.setClass(this, DySeventhDegWebViewActivity.class) ;
			startActivityForResult(intent,REQUEST_CODE_NEW_PAGE);
		}
		
		@Override
		public void onResume() {
			Logger.log(TAG, "onResume ");
			super.onResume();
			// JS timers are resumed here and paused in onPause, so the page does not run timers in
			// the background.
			if(webView != null){
				webView.resumeTimers();
			}
			// pageUrl is set only by onReceivedTitle, so it is null until the first title arrives.
			MobclickAgent.onPageStart(pageUrl);
			MobclickAgent.onResume(this); // 友盟统计监控
		}

	
		@Override
		public void onPause() {
			super.onPause();
			Logger.log(TAG, "onPause ");
			if (webView != null) {
				webView.pauseTimers();
			}
			MobclickAgent.onPageEnd(pageUrl);
			MobclickAgent.onPause(this); // 友盟统计监控
		}
		
		@Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	Logger.log(TAG, "onDestroy ");
	    	// Child views are removed before the view is destroyed, and the field is nulled so the
	    	// null checks in later lifecycle calls skip it.
	    	if(webView != null){
	    		webView.removeAllViews();
	        	webView.onDestroy();
	        	webView = null;
	    	}
		}

	    @Override
	    protected void onNewIntent(Intent intent) {
	    	Logger.log(TAG, "onNewIntent ");
	    	if(webView != null){
	    		webView.onNewIntent(intent);
	    	}
	    }

	    /**
	     * 结束loading
	     */
	    @Override
	    public void closeLoading(){
	    	// The fade-out is started before the view is hidden.
	    	loadingGifView.startAnimation(AnimationHelper.fadeOut());
	    	loadingGifView.setVisibility(View.GONE);          
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// 51 is the result that close() sets for isRoot "4", so a child page closing that way
	    	// makes this page show the loading layer and reload.
	    	if(resultCode == 51){
	    		if(loadingLayout.getVisibility() != View.VISIBLE){
		    		loadingLayout.setVisibility(View.VISIBLE);
					loadingGifView.setPaused(false);
		    	}
	    		webView.reload(XWalkView.RELOAD_NORMAL);
	    	}
	     }
		
	/**
	 * Methods here are called from page script; work on the UI goes through the activity's handler
	 * or runOnUiThread.
	 */
	private class AppBridge extends crosswalkWebAppBridge {

		protected AppBridge(Activity mActivity, XWalkView webView,
				Handler handler, MyGifView progressBar, int requestCode) {
			super(mActivity, webView, handler, progressBar, requestCode);
		}
		
		@Override
		@JavascriptInterface
		public void openUrl(final String jsonString) throws JSONException {
			Logger.log(TAG, "openUrl jsonString = "+ jsonString);
			JSONObject json = new JSONObject(jsonString);
			String actionType = json.optString("key");
			JSONObject data = json.getJSONObject("data");
			interceptUrl = data.optString("url");
			String target = data.optString("target");
			String title = "";
			String topBarStyle = "";
			if(data.has("param")){
				topBarStyle = data.optJSONObject("param").optString("style");
			}
			// An empty target or "self" loads the URL in this view through a CURRENTPAGE message;
			// any other target opens a new activity. The title passed is always empty.
			if(target != null && !target.equals("") && !target.equals("self")){
				openNewPage(interceptUrl,title,topBarStyle);
			}else{
				Message message = DyFirstDegWebViewActivity.this.handler.obtainMessage(CURRENTPAGE, interceptUrl);
				message.sendToTarget();
			}
			
		}

		@Override
		@JavascriptInterface
		public void notbackpressed(String jsonString) throws JSONException {
			super.notbackpressed(jsonString);
			Logger.log(TAG, "jsonString = "+ jsonString);
			JSONObject json = new JSONObject(jsonString);
			DyFirstDegWebViewActivity.this.actionType = json.optString("key");
			Logger.log(TAG, "backPressedKey = "+ DyFirstDegWebViewActivity.this.actionType);
			// Records that the page asked to take over back presses.
			backPressIntercepted = true ;
		}
		
		@Override
		@JavascriptInterface
		public void topBarVisible(final String jsonString) throws JSONException{
			Logger.log(TAG, "topBarVisible jsonString = "+ jsonString);
			JSONObject json = new JSONObject(jsonString);
			JSONObject data = json.getJSONObject("data");
			String key = json.optString("key");
			final String hide = data.optString("hide");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The header is made visible first, so a value outside "0" to "3" shows it
					// with its current icon. These codes differ from topBarStyle's: "0" normal,
					// "1" pressed, "2" close, "3" hide.
					bottomLayout.setVisibility(View.VISIBLE);
					if(hide.equals("0")){
						setBackIcon(R.drawable.ic_back_btn_nomal);
					}else if(hide.equals("1")){
						setBackIcon(R.drawable.ic_back_btn_press);
					}else if(hide.equals("2")){
						setBackIcon(R.drawable.ic_close);
					}else if(hide.equals("3")){
						bottomLayout.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@Override
		@JavascriptInterface
		public void close(final String jsonString)throws JSONException {
			Logger.log(TAG, "close jsonString = "+ jsonString);
			JSONObject json = new JSONObject(jsonString); //{"key":333,"data":{}}
			String key = json.optString("key");
			Logger.log(TAG, "key = "+key);
			JSONObject data = json.getJSONObject("data");
			String isRoot = data.optString("isRoot");
			int closeNumber = data.optInt("closeNumber");
			// isRoot "1" finishes every activity but the root. "4" shows loading on the previous
			// activity, sets result 51 so it reloads and finishes the top one. Any other value,
			// including clickBack's "0", posts TRANSWEBVIEW.
			if("1".equals(isRoot)){
				Logger.log(TAG, "关闭所有子webview");
				Logger.log(TAG, "activity size = "+AppManager.getActivityStack().size());
				AppManager.getInstance().finishAllExceptRoot();
			}else if("4".equals(isRoot)){
				BaseActivity activity = (BaseActivity) AppManager.getInstance().getPreviousActivity();
				if(activity != null){
					activity.setLoadingVisiable(true);
				}
				setResult(51);
				AppManager.getInstance().finishTopActivity();
			}else{
				Logger.log(TAG, "返回上一个h5页面");
				Message msg = DyFirstDegWebViewActivity.this.handler.obtainMessage(TRANSWEBVIEW);
				msg.sendToTarget();
			}
		}
		
		@Override
		@JavascriptInterface
		public void setSwipeBackState(String jsonString) throws JSONException {
			super.setSwipeBackState(jsonString);
			Logger.log(TAG, "setSwipeBackState jsonString = "+ jsonString);
			JSONObject json = new JSONObject(jsonString); //{"key":333,"data":{}}
			JSONObject data = json.getJSONObject("data");
			// optBoolean yields false when "state" is missing, so a call without it turns
			// swipe-back off.
			boolean state = data.optBoolean("state");
			setSwipeBackEnable(state);
		}
	}
}
