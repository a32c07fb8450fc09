// Stand-in for org.xwalk.core.XWalkCookieManager of Crosswalk. No page runs, so no page sets cookies
// and the renderer holds none.
package org.xwalk.core;

public class XWalkCookieManager {

    /** The cookie line for the host of url: none, as nothing sets cookies. */
    public String getCookie(String url) {
        return null;
    }

    /** The store lives only in memory, so there is nothing to write out. */
    public void flushCookieStore() {
    }
}
