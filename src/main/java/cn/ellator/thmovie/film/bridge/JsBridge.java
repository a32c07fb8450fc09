/*
 * Declares the named actions a page bridge must implement. Every method except the last two takes
 * one String payload and may throw JSONException, so implementations can parse the payload as JSON
 * and let a parse failure reach the caller.
 */
package cn.ellator.thmovie.film.bridge;

import org.json.JSONException;

/**
 * An implementation must provide every method, including the empty-bodied ones it does not need.
 */
public interface JsBridge {

    void clearCache(String data) throws JSONException;

    void user_checkUpdate(String data) throws JSONException;

    void checkHaveNewApp(String data) throws JSONException;

    void toUpdateApp(String data) throws JSONException;

    void setUserInfo(String data) throws JSONException;

    void launchAppPay(String data) throws JSONException;

    void close(String data) throws JSONException;

    void onCountEvent(String data) throws JSONException;

    void changeButtonStatus(String data) throws JSONException;

    void changeTextContent(String data) throws JSONException;

    void getCacheSize(String data) throws JSONException;


    void notbackpressed(String data) throws JSONException;

    void getCurrentRegion(String data) throws JSONException;

    void saveImageToPhotos(String data) throws JSONException;

    void getCurrentPosition(String data) throws JSONException;

    void setSelectedRegion(String data) throws JSONException;

    void getSelectedRegion(String data) throws JSONException;

    void openUrl(String data) throws JSONException;

    void promptController(String data) throws JSONException;

    void popToSelectedController(String data) throws JSONException;


    void getCurrentVersion(String data) throws JSONException;


    void setSwipeBackState(String data) throws JSONException;

    void replaceHead(String data) throws JSONException;

    void showCinemaMap(String data) throws JSONException;

    void multiplePicUploads(String data) throws JSONException;

    void shareToWeixinFriendsWithData(String data) throws JSONException;

    void shareBigImageToWeiXin(String data) throws JSONException;

    void topBarVisible(String data) throws JSONException;

    void changeMsgCount(String data) throws JSONException;

    void changeCartGoods(String data) throws JSONException;

    void makeCall(String data) throws JSONException;

    void backButtonEnabled(String data) throws JSONException;

    void changeRightButColor(String data) throws JSONException;

    void downLoadApp(String data) throws JSONException;

    void flexBoxRefresh(String data) throws JSONException;

    /**
     * Unlike the rest, these two take no payload and declare no checked exception, so callers need
     * no JSONException handling.
     */
    void colorGradDepth();

    void colorGradLight();
}
