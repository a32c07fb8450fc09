package cn.ellator.thmovie.film.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's pager: the support-library ViewPager under the project's name, so layouts and
 * screens refer to cn.ellator.thmovie.film.widget.ViewPager. Its pages come from a SrcPagerAdapter.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
