/*
 * Shows a ticket-buying web page in a pull-to-refresh Crosswalk view, with a native film/cinema
 * radio switch in the top bar. initView finds the views and calls initWebView, which installs the
 * resource client, the UI client and the JS bridge. initData adds an AppVersion tag to the user
 * agent, builds the start URL and loads it. A radio change, every finished load and the page's
 * updateBuyTicketInterfaceIfNecessary call all run loadSegmentUrl to send the selected index to
 * the page, and the page can set the radio buttons back through changeBuyTicketType. The resource
 * client shares timing and memory fields with the fragment and writes a load report after each
 * finished load.
 */
package cn.ellator.thmovie.film.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.FirstDegWebViewActivity;
import cn.ellator.thmovie.film.activity.MainActivity;
import cn.ellator.thmovie.film.bean.BaseXWalkResourceClient;
import cn.ellator.thmovie.film.bean.BaseXWalkUIclient;
import cn.ellator.thmovie.film.bean.crosswalkWebAppBridge;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.CacheUtils;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.SessionManager;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.WebBridgeScripts;
import cn.ellator.thmovie.film.widget.MyGifView;
import cn.ellator.thmovie.film.widget.XWalkViewSwipeRefreshLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshXwalkView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

/**
 * Suppresses the lint warning about JavaScript; page scripts depend on the appBridge interface
 * registered in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BuyTicketsFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<XWalkView> {

    private static final String TAG9 = "BuyTicketsFragment";

    /**
     * Passed to startActivityForResult in openWebPage; onActivityResult forwards every result to
     * the web view without checking this code.
     */
    private static final int REQUEST_CODE = 1;

	/**
	 * Held as the string "0" or "1" because it goes into the JSON for the page unchanged; only
	 * onCheckedChanged assigns it.
	 */
	private String selectedSegmentIndex = "0";//选院线电影还是影院 1代表影院

	private RadioGroup filmCinemaGroup;
	
	private RadioButton filmRadioButton;
	private RadioButton cinemaRadioButton;
	private ImageView topBarDivideLine;

	/**
	 * Time of the last accepted ACTION_DOWN, used by the touch listener to drop presses that come
	 * within 500 ms of it.
	 */
	private long lastTouchTime;
	/**
	 * Built once in initData and reused by onRefresh and refreshNotify, so initData must run
	 * before either of them, since both call toString on it.
	 */
	private StringBuffer urlBuffer;
    
	/**
	 * Created on the first loadSegmentUrl call and reused afterwards, so each call overwrites the
	 * same key in the same object.
	 */
	private JSONObject selectionJson;

    private ViewGroup topBarColorLayout;

    @Override
	public int getLayoutResID() {
		return R.layout.common_fragment_activity_page;
	}

	@Override
	public void initView() {
		Logger.info(TAG9, "initView");
		pullRefreshView = (PullToRefreshXwalkView) finView(R.id.pull_refresh_xwalkview);
		pullRefreshView.setOnRefreshListener(this);
        
		// The page lives inside the pull-to-refresh wrapper, so pull gestures and page scrolling
		// act on one view.
		webView = (XWalkView) pullRefreshView.getRefreshableView();
		loadBgLayout = (RelativeLayout) finView(R.id.load_bg);
		loadingGifView = (MyGifView) finView(R.id.progressbar);
		loadingGifView.setMovieResource(R.drawable.bg_progress_bar);
		loadFailLayout = (LinearLayout) finView(R.id.load_fail_layout);
		loadFailIcon = (ImageView) finView(R.id.load_fail_iv);
		loadFailText = (TextView) finView(R.id.tv_load_fail);
        reloadButton = (Button) finView(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

		
		topBarDivideLine = (ImageView) finView(R.id.top_bar_divide_line);
		topBarDivideLine.setVisibility(View.GONE);
		commonHeader = (LinearLayout) finView(R.id.ll_common_header);
		contentLayout = (RelativeLayout) finView(R.id.big_top_bar_layout);

        topBarColorLayout = (ViewGroup) finView(R.id.top_bar_color_fl);
        topBarColorLayout.setBackgroundResource(R.color.top_bar_layout_bg);

		bottomLayout = (LinearLayout) finView(R.id.left_back_layout);
		
		filmCinemaGroup = (RadioGroup) finView(R.id.film_cinema_change);
        RelativeLayout.LayoutParams topBarTypeParams = (RelativeLayout.LayoutParams) filmCinemaGroup.getLayoutParams();
        // The switch width is the screen width divided by 2.5, truncated to an int; a 1080 px
        // screen gives 432 px.
        topBarTypeParams.width = (int) (MobileUtil.getScreenWidth() / 2.5);
        filmCinemaGroup.setLayoutParams(topBarTypeParams);

		filmRadioButton = (RadioButton) finView(R.id.film_rb);
		cinemaRadioButton = (RadioButton) finView(R.id.cinema_rb);
		filmCinemaGroup.setVisibility(View.VISIBLE);
		filmCinemaGroup.setOnCheckedChangeListener(this);
		
		
		bottomLayout.setVisibility(View.GONE);

		swipeRefreshLayout = (XWalkViewSwipeRefreshLayout) finView(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(null);
        RelativeLayout.LayoutParams refreshLayoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
        // A 70 dp top margin places the refresh layout below the top bar.
        refreshLayoutParams.topMargin = MobileUtil.dpToPx(activity, 70.0F);
        swipeRefreshLayout.setLayoutParams(refreshLayoutParams);
        // Must come after webView and the loading and failure views are assigned, because
        // initWebView passes them to the resource client and the bridge.
        initWebView();
	}

	@Override
	public void initData() {
        String agent = webView.getUserAgentString();
        // The check stops the tag from being added twice if initData runs again on the same view;
        // "...Chrome/x" becomes "...Chrome/x AppVersion/" plus appVersion.
        if (!agent.contains("AppVersion")) {
            webView.setUserAgentString(agent + " AppVersion/" + appVersion);
        }
        urlBuffer = new StringBuffer();
        // A FILM_PLAY_URL that starts with "http" (which covers "https" too) is used as is; any
        // other value gets HOST put in front of it.
        if (!HttpRequest2.FILM_PLAY_URL.startsWith("http")) {// 完整地址不拼HOST
            urlBuffer.append(HttpRequest2.HOST) ;
        }
        urlBuffer.append(HttpRequest2.FILM_PLAY_URL);
        // Arms timing, so the first onLoadStarted of this load records startResponseTime and
        // durationRespose.
        isStartResponseTime = true;
        startTime = System.currentTimeMillis();
        // Stores the memory available now; onDocumentLoadedInFrame subtracts the memory available
        // then, so the field ends up holding how much the load consumed.
        loadUsedMemory = MobileUtil.getAvailableMemory(activity);
        loadUrl(urlBuffer.toString());
        Logger.info(TAG9, "utl:"+urlBuffer.toString());
	}

	@Override
	public void initListener() {
		setupTouchListener();
	}

	public void initWebView() {
        Logger.info(TAG9,"initWebView");
        // The resource client takes the loading and failure views, so it can show or hide them as
        // loads start, finish or fail.
        webView.setResourceClient(new BuyTicketsResourceClient(webView, getActivity(), loadBgLayout,
                loadingGifView, loadFailLayout, loadFailIcon, loadFailText));
        webView.setUIClient(new BaseXWalkUIclient(webView));
        webAppBridge = new JsBridge(getActivity(), webView, handler, loadingGifView);
        // Page scripts reach the JsBridge methods marked @JavascriptInterface through the name
        // "appBridge".
        webView.addJavascriptInterface(webAppBridge, "appBridge");
    }

    @Override
    protected void openWebPage(String... args) {
        Intent intent = new Intent();
        intent.putExtra("url", args[0]);
        intent.putExtra("title", args[1]);
        intent.putExtra("topBarStyle", args[2]);
        intent.putExtra("controllerType", args[3]);
        intent.setClass(getActivity(), FirstDegWebViewActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    Logger.info(TAG9, "onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(TAG9, "onDestroy ");
        // Setting webView to null makes the null checks in onResume, onPause and onActivityResult
        // skip it after destruction.
        if (webView != null) {
            webView.removeAllViews();
            webView.onDestroy();
            webView = null;
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info(TAG9, "onDestroyView");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(TAG9, "onStop");
	}

	@Override
	public void onDetach() {
		super.onDetach();
       Logger.info(TAG9, "onDetach");
	}

	@Override
	public void loadUrl(String url) {
        // Blank values are ignored; this method also loads the strings built by WebBridgeScripts,
        // not only page addresses.
        if (!DialogUtil.isBlank(url)) {
            webView.load(url, null);
        }
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public void goBack() {
	}

	@Override
	public void onResume() {
		super.onResume();
        Logger.info(TAG9, "onResume");

        // Web view timers and the Umeng page session both follow the fragment lifecycle: they
        // start in onResume and stop in onPause under the same TAG9 name.
        if (webView != null) webView.resumeTimers();
        MobclickAgent.onPageStart(TAG9);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(TAG9, "onPause");
        if (webView != null) webView.pauseTimers();
        MobclickAgent.onPageEnd(TAG9);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG9, "onActivityResult requestCode = " + requestCode);
        // Lets the web view handle results of intents it started; results for REQUEST_CODE from
        // openWebPage arrive here too.
        if (webView != null) webView.onActivityResult(requestCode, resultCode, data);
    }

    private void setupTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug(TAG9, "ACTION_DOWN");
                        // swallow a touch that follows the previous one within 500 ms
                        if (System.currentTimeMillis() - lastTouchTime < 500L) {
                            // Returning true consumes the press, so the web view never sees it.
                            return true;
                        }
                        // Only accepted presses move the time forward; presses at 0, 300 and 600
                        // ms drop the second one and accept the third, because 600 - 0 is at least
                        // 500.
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug(TAG9, "ACTION_UP");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug(TAG9, "ACTION_CANCEL");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // canScrollVertically(-1) is true while the page is not scrolled to the
                        // top; that flag goes to the wrapper on each move.
                        pullRefreshView.setWipeUp(v.canScrollVertically(-1));
                        break;
                    default:
                        break;
                }

                // Every event that was not swallowed above still reaches the web view.
                return false;
            }
        });
    }

	@Override
	public void closeLoading() {
        // The view is set to GONE right after the fade-out starts, in the same call.
        loadingGifView.startAnimation(AnimationHelper.fadeOut());
        loadingGifView.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase<XWalkView> refreshView) {
		// A pull reloads the start URL from initData, not the page currently shown.
		loadUrl(urlBuffer.toString());
	}

	@Override
	public void refreshNotify() {
		super.refreshNotify();
		Logger.info(TAG9, "onRefresh");
		loadUrl(urlBuffer.toString());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id leaves the index as it was, but the script is still sent below.
		switch (checkedId) {
		case R.id.film_rb:// 电影页面
			selectedSegmentIndex = "0";

			break;
		case R.id.cinema_rb:// 影院页面
			selectedSegmentIndex = "1";

			break;

		default:
			break;
		}
		// Also runs when changeBuyTicketType checks a button for the page, which sends the new
		// index back to it; checking a button that is already checked does not trigger this
		// listener.
		loadSegmentUrl();
	}

    private void loadSegmentUrl() {
        if (selectionJson == null) {
            selectionJson = new JSONObject();
        }
        try {
            selectionJson.put("selectedSegmentIndex", selectedSegmentIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The script carries JSON such as {"selectedSegmentIndex":"1"}, which loadUrl hands to the
        // web view.
        loadUrl(WebBridgeScripts.switchFilmCinemaScript(selectionJson.toString()));
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.reload_btn:
                ((MainActivity) getActivity()).refreshTabFragments();
				break;

			default:
				break;
		}
	}

    private void setTabRedDot(int index, boolean isShow) {
        // Same MainActivity cast; index picks the tab and isShow turns its dot on or off.
        MainActivity tabActivity = (MainActivity) activity;
        tabActivity.setTabRedDot(index, isShow);
    }

	/**
	 * Bridge whose methods are called by page scripts. Each method parses a JSON string with a
	 * "data" object, and malformed JSON or a missing "data" throws JSONException to the caller.
	 * View changes are posted through mContext.runOnUiThread.
	 */
	public class JsBridge extends crosswalkWebAppBridge {
	    protected JsBridge(Activity activity, XWalkView xWalkView, Handler handler, MyGifView progressBar) {
            super(activity, xWalkView, handler, progressBar);
        }

        protected static final String TAG = "BuyTicketsFragment";

        @Override
        @JavascriptInterface
        public void popToSelectedController(String jsonString) throws JSONException {
            Logger.info(TAG9, "popToSelectedController jsonString = "+ jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // The key is only logged.
            String key = jsonObject.optString("key");
            Logger.info(TAG9, "key = "+ key);

            String indexStr = jsonObject.getJSONObject("data").optString("index");
            int index = Integer.parseInt(indexStr);
            Logger.info(TAG9, "index = "+ index);

            Intent intent = new Intent();
            intent.setClass(BuyTicketsFragment.this.activity,MainActivity.class);
            intent.putExtra("index", MainActivity.tabTags[index]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BuyTicketsFragment.this.startActivity(intent);

        }

        @Override
        @JavascriptInterface
        public void close(String jsonString) throws JSONException {
            Logger.info(TAG9, "close jsonString = "+ jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.optString("key");
            Logger.info(TAG9, "key = "+ key);

            String isRoot = jsonObject.getJSONObject("data").optString("isRoot");
            // optString returns "" for a missing isRoot, so only an explicit "1" stops the
            // one-step back navigation, which runs only while history allows it.
            if (!isRoot.equals("1")) {
                Logger.info(TAG9, "返回上一个h5页面");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (xwalkView.getNavigationHistory().canGoBack()) {
                            xwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                        }
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public void openUrl(String jsonString) throws JSONException {
            Logger.info(TAG9, "jsonString = "+ jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.optString("key");

            JSONObject dataObject = jsonObject.getJSONObject("data");

            // interceptUrl is a shared field from the base bridge, so it keeps the last requested
            // URL after this call returns.
            interceptUrl = dataObject.optString("url");
            String target = dataObject.optString("target");

            String title = "";
            String topBarStyle = "";
            String controllerType = "";
            if (dataObject.has("param")) {
                JSONObject paramsObject = dataObject.getJSONObject("param");
                title = paramsObject.optString("title");
                topBarStyle = paramsObject.optString("style");
                controllerType = paramsObject.optString("controllerType");
            }
            if (DialogUtil.isBlank(topBarStyle)) {
                topBarStyle = "0";
            }

            // Any target other than "" or "self" opens a new FirstDegWebViewActivity through
            // openWebPage.
            if (target != null && !target.equals("") && !target.equals("self")) {
                BuyTicketsFragment.this.openWebPage(interceptUrl, title, topBarStyle, controllerType);
            } else {//self 在本页面打开
                Logger.info(TAG9, "本页面打开" + interceptUrl);
                // Sends the URL to the fragment's handler as message what 1 with the URL as obj;
                // what that message does is up to the handler.
                final Message message = BuyTicketsFragment.this.handler.obtainMessage(1, interceptUrl);
                message.sendToTarget();
            }
		}

		@JavascriptInterface
		public void changeBuyTicketType(String jsonString) throws JSONException {
			Logger.info(TAG9, "jsonString = "+ jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject dataObject = jsonObject.getJSONObject("data");

            final String index = dataObject.optString("selectedSegmentIndex");
			Logger.info(TAG9, "index = "+ index);

            if (!DialogUtil.isBlank(index)) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (index.equals("1")) {
                            cinemaRadioButton.setChecked(true);
                        } else {
                            filmRadioButton.setChecked(true);
                        }
                    }
                });
            }
		}

		@JavascriptInterface
		public void updateBuyTicketInterfaceIfNecessary() throws JSONException {
            Logger.info(TAG9, "updateBuyTicketInterfaceIfNecessary");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSegmentUrl();
                }
            });
		}

        @JavascriptInterface
        public void showRedDot(String jsonString) throws JSONException {
            Logger.info(TAG9, "showRedDot = " + jsonString);
            JSONObject dataObject = new JSONObject(jsonString);
            dataObject = dataObject.getJSONObject("data");
            int index = dataObject.optInt("index");
            boolean isShow = dataObject.optBoolean("show");
            setTabRedDot(index, isShow);
        }
	}

	/**
	 * Resource client that adds load timing, memory measurement, new-window routing and a retry
	 * dialog on top of the base client.
	 */
	public class BuyTicketsResourceClient extends BaseXWalkResourceClient {

        public BuyTicketsResourceClient(XWalkView view, Activity activity, RelativeLayout loadBgLayout, MyGifView progressbar, LinearLayout loadFailLayout, ImageView ivLoadFail, TextView tvLoadFail) {
            super(view, activity, loadBgLayout, progressbar, loadFailLayout, ivLoadFail, tvLoadFail);

        }

        @Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			boolean blocked = true;
			Logger.info("shouldOverrideUrlLoading", "url==" + url);
            isStartResponseTime = true;
            startTime = System.currentTimeMillis();
            Logger.info(TAG9,"startTime = "+ StringUtils.formatTime(startTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG9, "总内存："+MobileUtil.formatFileSize(MobileUtil.getTotalMemory(BuyTicketsFragment.this.activity),false)+",可用内存:"+MobileUtil.formatFileSize(MobileUtil.getAvailableMemory(BuyTicketsFragment.this.activity),false));
            loadUsedMemory = MobileUtil.getAvailableMemory(BuyTicketsFragment.this.activity);

			if (url.contains("loginview")) {// 登录界面
				blocked = super.shouldOverrideUrlLoading(view, url);
			} else {
				if (url.contains("_target=blank")) {
					BuyTicketsFragment.this.openWebPage(url, "", "0", "");
					return true;
				}
				if (url.contains("https")) {
					blocked = super.shouldOverrideUrlLoading(view, url);
				} else if (url != null && !"".equals(url)
						&& !"about:blank".equals(url)) {
					blocked = super.shouldOverrideUrlLoading(view, url);
				}
			}

			return blocked;
		}

		@Override
		public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
            // Runs for each frame whose document loads. With startTime 1000, startResponseTime
            // 1200 and endTime 1800, loadTime is 800 ms and durationCloseLoad is 600 ms, and both
            // figures are shown in a toast.
            endTime = System.currentTimeMillis();
            Logger.info(TAG9,"endTime = "+ StringUtils.formatTime(endTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            loadTime = endTime - startTime;
            durationCloseLoad = endTime - startResponseTime;
            loadUsedMemory = loadUsedMemory - MobileUtil.getAvailableMemory(BuyTicketsFragment.this.activity);
            Logger.info(TAG9,"onDocumentLoadedInFrame,耗时:"+loadTime+"ms\n使用内存："+ MobileUtil.formatFileSize(loadUsedMemory, false));
            DialogUtil.showToast(BuyTicketsFragment.this.activity, "耗时:" + loadTime + "ms,使用内存:" + MobileUtil.formatFileSize(loadUsedMemory, false));
            pullRefreshView.f();
            super.onDocumentLoadedInFrame(view, frameId);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url) {
			Logger.info(TAG9,"onLoadStarted url="+url);
            Logger.info(TAG9,"onLoadStarted time = "+System.currentTimeMillis());
            // Only the first start after arming is measured; with startTime 1000 and a start at
            // 1200, durationRespose is 200 ms, and later starts in the same load are not counted.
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
            // finishLoadTime is measured from the same startTime as loadTime, so it spans the
            // whole load up to completion.
            finishEndTime = System.currentTimeMillis();
            Logger.info(TAG9,"finishEndTime = "+StringUtils.formatTime(finishEndTime,"yyyy-MM-dd HH:mm:ss:SSS"));
            Logger.info(TAG9, "finishEndTime = " + finishEndTime);
            finishLoadTime = finishEndTime - startTime;
            Logger.info(TAG9, "onLoadFinished,耗时:" + finishLoadTime + "ms");
            // Appends a buyTickets report with all five timing figures to monitorlog.txt.
            CacheUtils.appendToLogFile("monitorlog.txt", SessionManager.buildPageLoadReport("buyTickets", startTime, durationRespose, durationCloseLoad, loadTime, finishLoadTime));
            // Resends the current film/cinema index after every finished load, so a reloaded page
            // matches the native switch.
            loadSegmentUrl();
		}

		@Override
		public void onReceivedLoadError(final XWalkView view, int errorCode,
				String description, final String failingUrl) {
			Logger.info(TAGC,
					"onReceivedError：" + "errorCode=" + errorCode
							+ " ,description=" + description + "\nfailingUrl="
							+ failingUrl);
            // The failure layout is shown as soon as an error arrives, before the user picks a
            // dialog button.
            if (loadFailLayout != null) {
                loadFailLayout.setVisibility(View.VISIBLE);
            }
			// Dialog with two buttons. Button 1 hides the failure layout, shows the loading
			// background, resumes the progress view, reloads the failing URL and rebuilds all tab
			// fragments. Button 2 keeps the failure layout visible and pauses the progress view.
			DialogUtil.showDialog(mActivity, mActivity.getString(R.string.dialogmsg),
					mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel),
					mActivity.getString(R.string.okconnect));
			DialogUtil.setBtn1ListenerCompat(new DialogUtil.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					loadFailLayout.setVisibility(View.GONE);
					load_bg.setVisibility(View.VISIBLE);
					xWalkprogressBar.setPaused(false);
					view.load(failingUrl, null);
                    ((MainActivity) BuyTicketsFragment.this.getActivity()).refreshTabFragments();
				}
			});
			DialogUtil.setBtn2Listener(new DialogUtil.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					loadFailLayout.setVisibility(View.VISIBLE);
					load_bg.setVisibility(View.GONE);
					xWalkprogressBar.setPaused(true);
				}
			});
		}

	}
}
