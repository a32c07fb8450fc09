// Stand-in for org.xwalk.core.XWalkWebResourceRequest of Crosswalk: a resource request a client may
// intercept.
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {

    Uri getUrl();
}
