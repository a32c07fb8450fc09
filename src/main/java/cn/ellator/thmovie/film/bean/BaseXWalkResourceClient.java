/*
 * Crosswalk counterpart of the WebView loading and failure handling. A load start records a time
 * stamp and shows the overlay (load_bg with the gif) unless showStartLoad is false or the URL is
 * excluded. The first onDocumentLoadedInFrame clears showStartLoad, hides the overlay and hides
 * the failure panel. Load errors are posted to the activity's UI thread and fill loadFailLayout
 * with an image and text chosen by error code. Every SSL error is answered with a refusal, and
 * HTTP auth and client certificate requests are logged after the default handling.
 */
package cn.ellator.thmovie.film.bean;

import android.app.Activity;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.util.AnimationHelper;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.widget.MyGifView;

import org.xwalk.core.ClientCertRequest;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public abstract class BaseXWalkResourceClient extends XWalkResourceClient {
    protected String TAGC = getClass().getName();
    protected Activity mActivity;
    protected LinearLayout loadFailLayout;
    protected ImageView ivLoadFaild;
    protected TextView tvLoadFaild;
    /**
     * Wall-clock milliseconds taken in onLoadFinished; only this value is logged.
     */
    private long endTime = 0;
    protected RelativeLayout load_bg;
    protected MyGifView xWalkprogressBar;
    /**
     * True until the first document loads in a frame. After that, onLoadStarted shows no overlay
     * until setShowStartLoad(true).
     */
    private boolean showStartLoad = true;
    /**
     * Set on every load start, before the showStartLoad check.
     */
    private long startTime = 0;

    /**
     * loadFailLayout must be non-null: onDocumentLoadedInFrame and shouldOverrideUrlLoading use it
     * without a null check, unlike onReceivedLoadError.
     */
    public BaseXWalkResourceClient(XWalkView webview, Activity activity, RelativeLayout load_bg, MyGifView progressBar, LinearLayout loadFailLayout, ImageView ivLoadFaild, TextView tvLoadFaild) {
        super(webview);
        this.mActivity = activity;
        this.load_bg = load_bg;
        this.xWalkprogressBar = progressBar;
        this.loadFailLayout = loadFailLayout;
        this.ivLoadFaild = ivLoadFaild;
        this.tvLoadFaild = tvLoadFaild;
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onLoadStarted(XWalkView view, String url) {
        super.onLoadStarted(view, url);
        Logger.log(this.TAGC, "是否设置展示loading" + this.showStartLoad);
        // Every start is timed, whether or not the overlay is shown.
        this.startTime = System.currentTimeMillis();
        if (this.showStartLoad) {
            // Same two exclusions as the WebView client; each excluded case is logged so it can be
            // told apart.
            if (url.contains("act_sendcode")) {
                Logger.log(this.TAGC, "发送短信 不展示loading");
            } else if (url.startsWith("https://hm.baidu.com/")) {
                Logger.log(this.TAGC, "百度gif 不展示loading");
            } else {
                Logger.log(this.TAGC, "展示loading");
                showLoading(this.load_bg);
            }
        }
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
        Logger.log(this.TAGC, "onLoadFinished url==" + url);
        this.endTime = System.currentTimeMillis();
        Logger.log(this.TAGC, "结束时间" + this.endTime);
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
        super.onDocumentLoadedInFrame(view, frameId);
        Logger.log(this.TAGC, "---》onDocumentLoadedInFrame");
        Logger.log(this.TAGC, "隐藏loading");
        // With the flag cleared, later loads in this client keep the overlay hidden.
        this.showStartLoad = false;
        hideLoading(this.load_bg);
        // A good load takes the failure view of an earlier failed load away.
        this.loadFailLayout.setVisibility(View.GONE);
    }

    public void hideLoading(RelativeLayout view) {
        // This check avoids replaying the fade when the overlay is already hidden.
        if (view.getVisibility() != View.GONE) {
            // The fade starts before GONE is set; a view with a running animation is still drawn,
            // so the fade is seen.
            view.startAnimation(AnimationHelper.fadeOut());
            view.setVisibility(View.GONE);
            this.xWalkprogressBar.setPaused(true);
        }
    }

    public void showLoading(RelativeLayout view) {
        // The gif resumes only when the overlay actually becomes visible.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            this.xWalkprogressBar.setPaused(false);
        }
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onProgressChanged(XWalkView view, int progressInPercent) {
        // Only passes through; it is a place for subclasses to hook progress.
        super.onProgressChanged(view, progressInPercent);
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        Logger.log(this.TAGC, "onReceivedHttpAuthRequest host=" + host + "realm =" + realm);
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest handler) {
        super.onReceivedClientCertRequest(view, handler);
        // handler is dereferenced here, so a null request would throw after the super call.
        Logger.log(this.TAGC, "onReceivedClientCertRequest host=" + handler.getHost() + "getPort =" + handler.getPort());
    }

    /**
     * The super method is not called, so the false given here is the only answer for each SSL
     * error.
     */
    @Override // org.xwalk.core.XWalkResourceClient
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        // do not continue loading over an invalid certificate
        callback.onReceiveValue(false);
        Logger.log(this.TAGC, "onReceivedSslError");
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        // Every intercepted navigation clears an earlier failure panel before the default decision
        // is returned.
        this.loadFailLayout.setVisibility(View.GONE);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override // org.xwalk.core.XWalkResourceClient
    public void onReceivedLoadError(XWalkView view, final int errorCode, String description, String failingUrl) {
        Logger.log(this.TAGC, "onReceivedError：errorCode=" + errorCode + " ,description=" + description + "\nfailingUrl=" + failingUrl);
        // Posting through the activity makes the panel update run on its UI thread.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // With no failure panel the error is only logged; with one, ivLoadFaild and
                // tvLoadFaild must be non-null.
                if (BaseXWalkResourceClient.this.loadFailLayout != null) {
                    BaseXWalkResourceClient.this.loadFailLayout.setVisibility(View.VISIBLE);
                    String errorTip;
                    // The same codes as WebViewClient: a time-out and a host-lookup failure both
                    // get the time-out image; any other code gets the generic failure image.
                    if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        errorTip = StringUtil.getString2(R.string.connect_time_out);
                        BaseXWalkResourceClient.this.ivLoadFaild.setImageDrawable(BaseXWalkResourceClient.this.mActivity.getResources().getDrawable(R.drawable.ic_time_out));
                    } else {
                        errorTip = StringUtil.getString2(R.string.okconnect);
                        BaseXWalkResourceClient.this.ivLoadFaild.setImageDrawable(BaseXWalkResourceClient.this.mActivity.getResources().getDrawable(R.drawable.load_fail));
                    }
                    Logger.log("TAG", "error tip:" + errorTip);
                    BaseXWalkResourceClient.this.tvLoadFaild.setText(errorTip);
                }
            }
        });
    }

    /**
     * Call with true to bring the overlay back for the next load after the first document has
     * loaded.
     */
    public void setShowStartLoad(boolean isLoad) {
        this.showStartLoad = isLoad;
    }
}
