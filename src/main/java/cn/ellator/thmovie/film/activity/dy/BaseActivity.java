package cn.ellator.thmovie.film.activity.dy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.bridge.PageInitializer;
import cn.ellator.thmovie.film.util.UpdateHelper;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Base of every activity. onCreate sets the layout from getLayoutResID, then runs initBaseViews,
 * initView, initListener and initData in that order. Subclasses that override onCreate call super
 * first, so their views exist when their own code runs. Screens put themselves on AppManager's
 * stack; onDestroy takes them off.
 */
public abstract class BaseActivity extends FragmentActivity implements PageInitializer {

	/** 应用版本名称，网页UserAgent中使用 */
	protected String appVersion;

	/** 滑动返回布局 */
	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appVersion = UpdateHelper.getVersionName(this);
		setContentView(getLayoutResID());
		initBaseViews();
		initView();
		initListener();
		initData();
	}

	/**
	 * Creates the swipe-back layout. It takes over the content in onPostCreate, once the
	 * subclasses' onCreate has finished with the content views.
	 */
	protected void initBaseViews() {
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}

	/**
	 * 设置是否可以滑动返回
	 */
	public void setSwipeBackEnable(boolean enable) {
		swipeBackLayout.setEnableGesture(enable);
	}

	/**
	 * 显示或隐藏加载框。This base has no loading view; subclasses that have one override this.
	 */
	public void setLoadingVisiable(boolean isVisiable) {

	}

	public <T extends View> T findView(int id) {
		return findViewById(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getActivityStack().remove(this);
	}
}
