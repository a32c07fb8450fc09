package cn.ellator.thmovie.film.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.ellator.thmovie.R;

/**
 * A BaseMessageDialog whose content is a single text message.
 */
public class MessageDialog extends BaseMessageDialog {

	private TextView tvMessage;

	public MessageDialog(Context context) {
		super(context);
		tvMessage = new TextView(context);
		tvMessage.setTextColor(context.getResources().getColor(R.color.a1));
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}

	@Override
	public View createContentView() {
		return tvMessage;
	}

	/**
	 * Sets the message text. touch: whether a touch outside the dialog cancels it.
	 */
	public void setMessage(String message, boolean touch) {
		tvMessage.setText(message);
		setCanceledOnTouchOutside(touch);
	}

	/** Gravity of the message text, as in android.view.Gravity. */
	public void setTextViewGravity(int gravity) {
		tvMessage.setGravity(gravity);
	}
}
