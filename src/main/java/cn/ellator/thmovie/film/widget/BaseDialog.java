package cn.ellator.thmovie.film.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A dialog built from a layout. The constructor sets the layout of getLayoutId() as the content,
 * then calls initView and initListener, so a subclass's views exist before onCreate runs.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // The layout draws the whole dialog: no title bar, no frame of the theme around it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(getLayoutId());
        initView();
        initListener();
    }

    /** The view with this id in the dialog's layout, or null. */
    protected View findView(int id) {
        return findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();
}
