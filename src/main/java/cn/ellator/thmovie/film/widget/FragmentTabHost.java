package cn.ellator.thmovie.film.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's tab host (activity_main.xml): the support-library FragmentTabHost, whose tabs
 * each show a fragment in the container given to setup.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
