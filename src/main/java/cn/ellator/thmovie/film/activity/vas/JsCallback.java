/*
 * Declares the callbacks an implementer receives for named events, 37 in all. Two of them,
 * onEventA and onEventC, take no argument. Each of the others takes one string and declares
 * JSONException, so an implementation can parse that string with org.json and let parse errors
 * propagate to the caller instead of catching them. The interface holds no state and sets no order
 * for the calls.
 */
package cn.ellator.thmovie.film.activity.vas;

import org.json.JSONException;

public interface JsCallback {
    void onEventAc(String str) throws JSONException;

    void onEventAd(String str) throws JSONException;

    void onEventAe(String str) throws JSONException;

    void onEventAf(String str) throws JSONException;

    void onEventAg(String str) throws JSONException;

    void onEventAh(String str) throws JSONException;

    void onEventAi(String str) throws JSONException;

    void onEventAj(String str) throws JSONException;

    void onEventAk(String str) throws JSONException;

    /**
     * Takes no argument and declares no checked exception.
     */
    void onEventA();

    void onEventB(String str) throws JSONException;

    /**
     * Like onEventA, this one has no parameter and cannot throw JSONException.
     */
    void onEventC();

    void onEventD(String str) throws JSONException;

    void onEventE(String str) throws JSONException;

    void onEventF(String str) throws JSONException;

    void onEventG(String str) throws JSONException;

    void onEventH(String str) throws JSONException;

    void onEventI(String str) throws JSONException;

    void onEventJ(String str) throws JSONException;

    void onEventK(String str) throws JSONException;

    void onEventL(String str) throws JSONException;

    void onEventM(String str) throws JSONException;

    void onEventN(String str) throws JSONException;

    void onEventO(String str) throws JSONException;

    void onEventP(String str) throws JSONException;

    void onEventQ(String str) throws JSONException;

    void onEventR(String str) throws JSONException;

    void onEventS(String str) throws JSONException;

    void onEventT(String str) throws JSONException;

    void onEventU(String str) throws JSONException;

    void onEventV(String str) throws JSONException;

    void onEventW(String str) throws JSONException;

    void onEventX(String str) throws JSONException;

    void onEventY(String str) throws JSONException;

    void onEventZ(String str) throws JSONException;

    void onEventAa(String str) throws JSONException;

    void onEventAb(String str) throws JSONException;
}
