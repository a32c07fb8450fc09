// Stand-in for org.xwalk.core.XWalkWebResourceResponse of Crosswalk: the response a client returns for
// an intercepted request. The project only passes null on, so it has no members here.
package org.xwalk.core;

public class XWalkWebResourceResponse {
}
