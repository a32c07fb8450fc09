// Stand-in for org.xwalk.core.JavascriptInterface of Crosswalk: marks the methods of an object handed
// to XWalkView.addJavascriptInterface that a page may call.
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
