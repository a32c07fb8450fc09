// Stand-in for org.xwalk.core.XWalkJavascriptResult of Crosswalk: the answer handle of a page's
// alert/confirm/prompt. The project only passes it on, so it has no members here.
package org.xwalk.core;

public interface XWalkJavascriptResult {
}
