// Stand-in for org.xwalk.core.XWalkNavigationHistory of Crosswalk: the page history of one
// XWalkView. Each page load adds an entry after the current one (dropping any forward entries);
// navigating moves within it and loads the entry reached.
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

public class XWalkNavigationHistory {

    public enum Direction { BACKWARD, FORWARD }

    private final XWalkView view;
    private final List<String> urls = new ArrayList<String>();
    private int current = -1;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    void add(String url) {
        urls.subList(current + 1, urls.size()).clear();
        urls.add(url);
        current++;
    }

    String getCurrentUrl() {
        return current < 0 ? null : urls.get(current);
    }

    public int size() {
        return urls.size();
    }

    public boolean canGoBack() {
        return current > 0;
    }

    /** Moves steps entries in the direction (no further than the ends) and loads the entry reached. */
    public void navigate(Direction direction, int steps) {
        if (urls.isEmpty()) {
            return;
        }
        int target = direction == Direction.BACKWARD ? current - steps : current + steps;
        target = Math.max(0, Math.min(urls.size() - 1, target));
        if (target != current) {
            current = target;
            view.runPageLoad(urls.get(current));
        }
    }

    /** Drops every entry but the current one. */
    public void clear() {
        if (current >= 0) {
            String url = urls.get(current);
            urls.clear();
            urls.add(url);
            current = 0;
        }
    }
}
