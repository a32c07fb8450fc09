/*
 * Abstract WebViewClient that swaps a page and its progress gif. While a page loads, the WebView
 * is hidden and the gif shown, and on finish they swap back. On a load error, the WebView gets a
 * failure background and a dialog is shown through DialogUtil, whose first button shows the gif
 * again and reloads the failing URL. Subclasses must supply shouldOverrideUrlLoading.
 */
package cn.ellator.thmovie.film.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.widget.MyGifView;

public abstract class BaseWebViewClient extends WebViewClient {
    public Handler mHandler;
    protected Activity mActivity;
    public WebView baseWebView;
    public MyGifView progressBar;
    protected String TAG = getClass().getName();

    /**
     * Use this form when the dialog should belong to an activity other than the WebView's context.
     */
    public BaseWebViewClient(Activity activity, WebView webview, MyGifView progressBar) {
        this.mActivity = activity;
        this.baseWebView = webview;
        this.progressBar = progressBar;
    }

    /**
     * mActivity is the WebView's own activity, which onReceivedError builds its dialog on.
     */
    public BaseWebViewClient(WebView webview, MyGifView progressBar) {
        // If the WebView was created with a context that is not an Activity, this cast throws
        // ClassCastException.
        this.mActivity = (Activity) webview.getContext();
        this.baseWebView = webview;
        this.progressBar = progressBar;
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.log(this.TAG, "onPageStarted...url = " + url);
        // The progress bar replaces the page until onPageFinished.
        view.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log(this.TAG, "onPageFinished...url = " + url);
        // The reverse of onPageStarted; it also runs after an error, since the page load still
        // ends.
        view.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(final WebView view, int errorCode, String description, final String url) {
        Logger.log(this.TAG, "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + url);
        view.setBackgroundResource(R.drawable.load_fail);
        Logger.log(this.TAG, "description=" + description);
        Logger.log(this.TAG, "error code =" + errorCode);
        // The dialog is built on mActivity, so that activity must still be alive when an error
        // arrives.
        DialogUtil.showDialog(this.mActivity, this.mActivity.getString(R.string.dialogmsg), this.mActivity.getString(R.string.yes), this.mActivity.getString(R.string.no), this.mActivity.getString(R.string.okconnect));
        // view and url are captured as finals, so the retry reloads exactly the URL that failed in
        // that WebView.
        DialogUtil.setBtn1ListenerCompat(new DialogUtil.OnDialogButtonClickListener() {
            @Override // cn.ellator.thmovie.film.util.DialogUtil.OnDialogButtonClickListener
            public void onClick() {
                if (BaseWebViewClient.this.progressBar.getVisibility() == View.GONE) {
                    BaseWebViewClient.this.progressBar.setVisibility(View.VISIBLE);
                }
                // reload the page that failed
                view.loadUrl(url);
            }
        });
    }

    /**
     * Redeclared abstract so every subclass must decide itself which URLs to handle.
     */
    @Override
    public abstract boolean shouldOverrideUrlLoading(WebView view, String url);
}
