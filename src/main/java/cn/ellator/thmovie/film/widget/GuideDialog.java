/*
 * Shows a full-width guide dialog that steps through a fixed series of images on one ImageView,
 * closing on its close button or after the last image. It fills the BaseDialog hooks for layout,
 * view lookup and listeners. In onCreate it sizes the window to the screen width and the image to
 * a height derived from that width.
 */
package cn.ellator.thmovie.film.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;

public class GuideDialog extends BaseDialog implements View.OnClickListener {

	private RelativeLayout mRlGuideDialog;

	private ImageView mIvGuideDialog;
	private ImageButton mIbGuideClose;
	private ImageButton mIbGuideNext;

	/**
	 * Counts Next presses from 0; values 1 to 4 choose an image and any higher value dismisses.
	 */
	private int count;

	public GuideDialog(Context context) {
		super(context);
		// Unlike BaseMessageDialog, cancelling is enabled, so the Back key can close the guide.
		super.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads mIvGuideDialog, so initView must have assigned it before onCreate runs.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = MobileUtil.getScreenWidth();// 宽

		lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 高

		dialogWindow.setAttributes(lp);

		double aspectRatio = 0.5810955961331902;
		// Example: a width of 1080 gives 1080 / 0.5810955961331902, about 1858.5, which the cast
		// below truncates to 1858 pixels.
		double viewHeight = lp.width / aspectRatio;

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mIvGuideDialog
				.getLayoutParams();
		imageParams.width = lp.width;// 组件显示的宽
		imageParams.height = (int) viewHeight;// 高
		mIvGuideDialog.setLayoutParams(imageParams);

		Logger.log("-->", "屏幕宽=" + MobileUtil.getScreenWidth());
		Logger.log("-->", "屏幕高=" + MobileUtil.getScreenHeight());
		Logger.log("-->", "dialog宽=" + lp.width);
		Logger.log("-->", "dialog高=" + viewHeight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_guide_close:
			this.dismiss();
			break;
		case R.id.ib_guide_next:
			// Incremented before the switch, so the first press shows bg_guid_find1, the fourth
			// bg_guid_my and the fifth dismisses.
			count++;
			switch (count) {
			case 1:
				mIvGuideDialog.setImageResource(R.drawable.bg_guid_find1);
				break;
			case 2:
				mIvGuideDialog.setImageResource(R.drawable.bg_guid_find2);
				break;
			case 3:
				mIvGuideDialog.setImageResource(R.drawable.bg_guid_mall);
				break;
			case 4:
				mIvGuideDialog.setImageResource(R.drawable.bg_guid_my);
				break;
			default:
				dismiss();
				break;
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_guide_layout;
	}

	@Override
	protected void initView() {
		mRlGuideDialog = (RelativeLayout) findView(R.id.rl_guide_dialog);
		mIvGuideDialog = (ImageView) findView(R.id.iv_guide_dialog);
		mIbGuideClose = (ImageButton) findView(R.id.ib_guide_close);
		mIbGuideNext = (ImageButton) findView(R.id.ib_guide_next);

	}

	@Override
	protected void initListener() {
		mIbGuideClose.setOnClickListener(this);
		mIbGuideNext.setOnClickListener(this);
	}
}
