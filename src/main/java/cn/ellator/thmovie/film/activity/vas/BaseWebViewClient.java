/*
 * Drives a loading overlay and a failure panel for a WebView page. When a page starts, the overlay
 * (loadBg, with the progressBar gif) is shown unless showStartLoad is false or the URL is one of
 * two excluded kinds. The first onPageCommitVisible clears showStartLoad and fades the overlay
 * out, and onPageFinished fades it out again. Load errors are posted to the UI thread to show
 * loadFailLayout, with an image and text chosen by error code, and any intercepted navigation
 * hides that panel again.
 */
package cn.ellator.thmovie.film.activity.vas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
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

public class BaseWebViewClient extends WebViewClient {
    /**
     * Starts true and is set false on the first visible commit. After that, onPageStarted shows no
     * overlay until setShowStartLoad(true) re-arms it.
     */
    private boolean showStartLoad = true;
    protected Activity activity;
    protected ImageView ivLoadFaild;
    protected RelativeLayout loadBg;
    protected LinearLayout loadFailLayout;
    protected MyGifView progressBar;
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected String tag = getClass().getName();
    protected TextView tvLoadFaild;

    /**
     * loadBg and progressBar must be non-null because both show and hide dereference them.
     * ivLoadFaild and tvLoadFaild are only touched when loadFailLayout is non-null.
     */
    public BaseWebViewClient(WebView webView, Activity activity, RelativeLayout loadBg, MyGifView progressBar, LinearLayout loadFailLayout, ImageView ivLoadFaild, TextView tvLoadFaild) {
        this.activity = activity;
        this.loadBg = loadBg;
        this.progressBar = progressBar;
        this.loadFailLayout = loadFailLayout;
        this.ivLoadFaild = ivLoadFaild;
        this.tvLoadFaild = tvLoadFaild;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log(this.tag, "onLoadFinished url==" + url);
        // Often follows onPageCommitVisible; the GONE check in alphaGone makes this second call a
        // no-op.
        alphaGone(this.loadBg);
    }

    @Override // android.webkit.WebViewClient
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        Logger.log(this.tag, "---》onDocumentLoadedInFrame");
        Logger.log(this.tag, "隐藏loading");
        // With the flag cleared, later starts in this client (redirects, links inside the page)
        // keep the overlay hidden.
        this.showStartLoad = false;
        alphaGone(this.loadBg);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The flag is tested before the URL, so once it is cleared no URL brings the overlay back.
        if (!this.showStartLoad) {
            return;
        }
        // SMS sending pages and Baidu statistics requests show no loading view
        if (!url.contains("act_sendcode") && !url.startsWith("https://hm.baidu.com/")) {
            Logger.log(this.tag, "展示loading");
            showLoading(this.loadBg);
        }
    }

    public void alphaGone(RelativeLayout view) {
        // Without this check, each of the two hide calls would replay the fade and re-pause the gif.
        if (view.getVisibility() != View.GONE) {
            // The fade is started before the view is set GONE; a view with a running animation is
            // still drawn by its parent, so the fade plays out.
            view.startAnimation(AnimationHelper.fadeOut());
            view.setVisibility(View.GONE);
            this.progressBar.setPaused(true);
        }
    }

    /**
     * The overlay appears at once with no animation, unlike the fade-out in alphaGone.
     */
    public void showLoading(RelativeLayout view) {
        // The gif resumes only on an actual change from hidden to shown.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            this.progressBar.setPaused(false);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient handling cancels the load on a certificate error; this
        // override only adds a log line.
        super.onReceivedSslError(view, handler, error);
        Logger.log(this.tag, "onReceivedSslError");
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any intercepted navigation clears a previous failure view, when there is one. The default
        // return of false lets the WebView load the URL itself.
        if (this.loadFailLayout != null) {
            this.loadFailLayout.setVisibility(View.GONE);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
        Logger.log(this.tag, "onReceivedError：errorCode=" + errorCode + " ,description=" + description + "\nfailingUrl=" + failingUrl);
        // Posting through the activity makes the panel update run on its UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // With no failure panel the error is only logged. When the panel exists,
                // ivLoadFaild and tvLoadFaild must be non-null.
                if (BaseWebViewClient.this.loadFailLayout != null) {
                    BaseWebViewClient.this.loadFailLayout.setVisibility(View.VISIBLE);
                    String errorTip;
                    // Both show the time-out image and text. Every other code gets the generic
                    // failure image.
                    if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        errorTip = StringUtil.getString2(R.string.connect_time_out);
                        BaseWebViewClient.this.ivLoadFaild.setImageDrawable(BaseWebViewClient.this.activity.getResources().getDrawable(R.drawable.ic_time_out));
                    } else {
                        errorTip = StringUtil.getString2(R.string.okconnect);
                        BaseWebViewClient.this.ivLoadFaild.setImageDrawable(BaseWebViewClient.this.activity.getResources().getDrawable(R.drawable.load_fail));
                    }
                    Logger.log("TAG", "error tip:" + errorTip);
                    BaseWebViewClient.this.tvLoadFaild.setText(errorTip);
                }
            }
        });
    }

    /**
     * Call with true before loading a new URL to get the overlay back after the first page has
     * committed.
     */
    public void setShowStartLoad(boolean isLoad) {
        this.showStartLoad = isLoad;
    }
}
