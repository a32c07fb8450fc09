// Stand-in for org.xwalk.core.XWalkHttpAuthHandler of Crosswalk: the answer handle of an HTTP auth
// request. The stand-in has no dialog to ask with, so the default client cancels.
package org.xwalk.core;

public interface XWalkHttpAuthHandler {

    void cancel();
}
