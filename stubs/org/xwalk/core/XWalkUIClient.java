// Stand-in for org.xwalk.core.XWalkUIClient of Crosswalk: the page and window callbacks of an
// XWalkView. The stand-in XWalkView calls onPageLoadStarted and onPageLoadStopped around each page
// load; the defaults below handle nothing themselves.
package org.xwalk.core;

import android.webkit.ValueCallback;

public class XWalkUIClient {

    public enum LoadStatus { FINISHED, FAILED }

    public enum InitiateBy { BY_USER_GESTURE, BY_JAVASCRIPT }

    public enum ConsoleMessageType { DEBUG, ERROR, LOG, INFO, WARNING }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void onRequestFocus(XWalkView view) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        return false;
    }

    /** False: no new window is opened. */
    public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, ValueCallback<XWalkView> callback) {
        return false;
    }

    /** False: the dialog is not handled here. */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }
}
