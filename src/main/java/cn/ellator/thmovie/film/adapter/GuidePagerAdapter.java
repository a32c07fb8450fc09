/*
 * Serves a caller-supplied list of views as the pages of a pager. Each page object is the view
 * itself, so the view is added to the container when the page is created and removed when it is
 * destroyed. The last page gets a click listener that finishes the hosting activity, so tapping it
 * closes the guide.
 */
package cn.ellator.thmovie.film.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.widget.SrcPagerAdapter;

import java.util.ArrayList;
import java.util.List;

// 适配器
public class GuidePagerAdapter extends SrcPagerAdapter {
    protected static final String tag = "ViewPagerAdapter";
    // 装View列表
    private List<View> views = new ArrayList<View>();
    private Activity activity;

    public GuidePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    // 装View列表
    public void setViews(List<View> views) {
        this.views = views;
    }

    // 获取数量
    @Override
    public int getCount() {
        return views.size();
    }

    // 判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a plain identity check is
        // enough.
        return (view == object);
    }

    // 销毁position位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position in the current list, so the list must still hold the
        // same view at that index.
        container.removeView(views.get(position));
    }

    // 初始化position位置的界面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.log(tag, "position=" + position);

        // Only the final index qualifies. With three views that is position 2, and its click calls
        // activity.finish().
        if (position == views.size() - 1) {

            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.log(tag, "关闭引导图");
                    activity.finish();
                }
            });
        }
        container.addView(views.get(position));
        return views.get(position);
    }
}
