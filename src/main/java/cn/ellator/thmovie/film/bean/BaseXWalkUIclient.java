package cn.ellator.thmovie.film.bean;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * The UI client the screens give their XWalkView. It keeps Crosswalk's behaviour; screens
 * override the callbacks they need (title, JS dialogs, page stop) and call up to it.
 */
public class BaseXWalkUIclient extends XWalkUIClient {

    public BaseXWalkUIclient(XWalkView view) {
        super(view);
    }
}
