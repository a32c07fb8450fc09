// Stand-in for org.xwalk.core.XWalkCookieManager of Crosswalk. No page runs, so no page sets cookies:
// the store is one per process (cookies by host, then by name) that only setCookie fills, which a run
// may call to give the renderer cookies.
package org.xwalk.core;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkCookieManager {

    private static final Map<String, Map<String, String>> cookies = new HashMap<String, Map<String, String>>();

    /** Stores the "name=value" pair of a Set-Cookie style value for the host of url, replacing one of the same name. */
    public void setCookie(String url, String value) {
        String pair = value.split(";")[0].trim();
        synchronized (cookies) {
            String host = Uri.parse(url).getHost();
            Map<String, String> jar = cookies.get(host);
            if (jar == null) {
                jar = new LinkedHashMap<String, String>();
                cookies.put(host, jar);
            }
            jar.put(pair.split("=")[0].trim(), pair);
        }
    }

    /** The cookie line for the host of url, or null when it has none. */
    public String getCookie(String url) {
        if (url == null) {
            return null;
        }
        synchronized (cookies) {
            Map<String, String> jar = cookies.get(Uri.parse(url).getHost());
            return jar == null || jar.isEmpty() ? null : TextUtils.join("; ", jar.values());
        }
    }

    /** The store lives only in memory, so there is nothing to write out. */
    public void flushCookieStore() {
    }
}
