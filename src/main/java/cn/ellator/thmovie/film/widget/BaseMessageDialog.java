/*
 * Base for modal message dialogs with a title bar, a content frame and two bottom buttons;
 * subclasses supply only the body through createContentView. The constructor inflates the shared
 * frame layout and wires both buttons. onCreate later inserts the subclass view into the content
 * frame through the overridden setContentView. A button click runs its registered listener first
 * and then dismisses unless auto-dismiss is off for that button. The dialog cannot be cancelled,
 * and Back presses are consumed.
 */
package cn.ellator.thmovie.film.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;

public abstract class BaseMessageDialog extends Dialog implements
		View.OnClickListener {

	private TextView tvTitle;
	private LinearLayout titleLayout;
	private LinearLayout bottomLayout;
	private FrameLayout mContent;
	private TextView btn1;
	private TextView btn2;
	private View.OnClickListener mBtn1ClickListener;
	private View.OnClickListener mBtn2ClickListener;

	private ImageView mVerticalLine;

	private boolean isAutoDismiss1 = true;
	private boolean isAutoDismiss2 = true;

	public BaseMessageDialog(Context context) {
		super(context);
		// init runs inside the constructor after field initializers, so keyListener and the
		// auto-dismiss defaults are already set when it uses them; subclass fields are not yet
		// initialized at this point.
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through the overridden setContentView, so the subclass view is added into mContent
		// instead of replacing the base layout.
		setContentView(createContentView());
	}

	private void init() {
		this.getContext().setTheme(android.R.style.Theme_InputMethod);
		// super is needed here because the overridden setContentView adds into mContent, which
		// exists only after this base layout is inflated.
		super.setContentView(R.layout.ellator_movie_xfk_base_dialog);
		this.titleLayout = this.findViewById(R.id.title_layout);
		this.bottomLayout = this
				.findViewById(R.id.buttom_layout);
		this.tvTitle = this.findViewById(R.id.title);
		this.mContent = this.findViewById(R.id.content);
		// btn1 is the view with ID cancel and btn2 the one with ID ok; onClick switches on these
		// two IDs.
		this.btn1 = this.findViewById(R.id.cancel);

		this.btn2 = this.findViewById(R.id.ok);
		mVerticalLine = this.findViewById(R.id.vertical_divide_line);
		this.btn1.setOnClickListener(this);
		this.btn2.setOnClickListener(this);
		

		Window window = this.getWindow();
      
        WindowManager.LayoutParams params = window.getAttributes();
        // Assigns rather than ORs, so any flags the window already had are replaced by
        // FLAG_DIM_BEHIND alone.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4f;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        this.setOnKeyListener(keyListener);
        // With cancelling disabled and Back consumed, the dialog closes only through dismiss, such
        // as a button click with auto-dismiss on.
        this.setCancelable(false);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int title) {
		// Resolves the string resource and delegates, so both overloads write into tvTitle rather
		// than the window title.
		setTitle(getContext().getResources().getString(title));
	}

	/** 显示标题栏 */
	public void showTitle() {
		if (null != this.titleLayout) {
			this.titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏标题栏 */
	public void hideTitle() {
		if (null != this.titleLayout) {
			this.titleLayout.setVisibility(View.GONE);
		}
	}

	/** 显示底部按钮栏 */
	public void showBottomLayout() {
		if (null != this.bottomLayout) {
			this.bottomLayout.setVisibility(View.VISIBLE);
		}

	}

	/** 隐藏底部按钮栏 */
	public void hideBottomLayout() {
		if (null != this.bottomLayout) {
			this.bottomLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void setContentView(View view) {
		// Each call adds another child to mContent without removing earlier ones, sized to fill
		// the frame.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		this.mContent.addView(view);
	}

	public void setBtn1Text(String text) {
		this.btn1.setText(text);
	}

	public void setBtn2Text(String text) {
		this.btn2.setText(text);
	}

	public void setBtn1Text(int resId) {
		this.btn1.setText(resId);
	}

	public void setBtn2Text(int resId) {
		this.btn2.setText(resId);
	}

	public void setAutoDismiss1(boolean isAuto) {
		// Setting false keeps the dialog open after button 1 is clicked; its listener still runs.
		this.isAutoDismiss1 = isAuto;
	}

	public void setAutoDismiss2(boolean isAuto) {
		this.isAutoDismiss2 = isAuto;
	}

	
	public void setBtn1Visible(boolean show) {
		if (show) {
			btn1.setVisibility(View.VISIBLE);
			// The divider copies the other button's visibility, so it shows only when both buttons
			// are visible; hiding either button always hides it.
			mVerticalLine.setVisibility(btn2.getVisibility());
		} else {
			btn1.setVisibility(View.GONE);
			mVerticalLine.setVisibility(View.GONE);
		}
	}
	
	public void setBtn2Visible(boolean show) {
		if (show) {
			btn2.setVisibility(View.VISIBLE);
			mVerticalLine.setVisibility(btn1.getVisibility());
		} else {
			btn2.setVisibility(View.GONE);
			mVerticalLine.setVisibility(View.GONE);
		}
	}

	public void setBtn1Enable(boolean enabled) {
		btn1.setEnabled(enabled);
	}

	public void setBtn2Enable(boolean enabled) {
		btn2.setEnabled(enabled);
	}

	public void setBtn1ClickListener(View.OnClickListener listener) {
		mBtn1ClickListener = listener;
	}

	public void setBtn2ClickListener(View.OnClickListener listener) {
		mBtn2ClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			// The listener runs before dismiss, so it still sees the dialog in its shown state.
			if (null != mBtn1ClickListener) {
				mBtn1ClickListener.onClick(v);
			}
			if (isAutoDismiss1) {
				this.dismiss();
			}
			break;
		case R.id.ok:
			if (null != mBtn2ClickListener) {
				mBtn2ClickListener.onClick(v);
			}
			if (isAutoDismiss2) {
				this.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called once from onCreate; the returned view is placed in the content frame with
	 * MATCH_PARENT width and height.
	 */
	public abstract View createContentView();
	
	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// The down and up events of a single Back press both have repeat count 0 and are
			// consumed; repeats and every other key return false and keep default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK )
					&& event.getRepeatCount() == 0) {
				return true;
			}else {
				return false; // 默认返回 false
			}
		}
	};
}
