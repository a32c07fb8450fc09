/*
 * Shows a layout whose loading image plays a frame animation as soon as the view is set up; no
 * listeners or data are set up.
 */
package cn.ellator.thmovie.film.activity;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.widget.MyGifView;

public class TemplateActivity extends BaseActivity {
	private MyGifView loadingView;
	private ImageView loadingImage;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public int getLayoutResID() {
		return R.layout.activity_template;
	}

	@Override
	public void initView() {
		loadingView = findView(R.id.progressbar);
		loadingImage = findView(R.id.iv_loading);

		// The cast needs iv_loading's background to be an AnimationDrawable; any other drawable
		// type throws ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
		anim.start();
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData() {

	}

}
