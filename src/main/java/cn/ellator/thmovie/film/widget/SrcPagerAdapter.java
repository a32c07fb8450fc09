package cn.ellator.thmovie.film.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Base class of the project's pager adapters (see GuidePagerAdapter): a PagerAdapter whose pages
 * are added to and removed from the pager by the subclass.
 */
public abstract class SrcPagerAdapter extends PagerAdapter {
}
