// Stand-in for org.xwalk.core.internal.XWalkViewBridge of Crosswalk: the inner side of an XWalkView,
// which the project reaches through the non-public XWalkView.getBridge() to change settings.
package org.xwalk.core.internal;

public class XWalkViewBridge {

    private final XWalkSettingsInternal settings = new XWalkSettingsInternal();

    public XWalkSettingsInternal getSettings() {
        return settings;
    }
}
