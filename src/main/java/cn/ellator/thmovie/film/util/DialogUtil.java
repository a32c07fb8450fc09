/*
 * Shows one shared message dialog plus simple toasts. Every showDialog overload funnels into
 * showDialogWithGravity, which skips the call while a dialog for the same Context is showing;
 * otherwise it builds a new MessageDialog, wires its two buttons and cancel to static listeners,
 * shows it and records the Context. Callers set those listeners through the setters, and the
 * setter only has to run before the click, because handlers read the fields at click time. Any
 * button click or cancel clears both button listeners, so a later dialog never inherits them.
 * isBlank is the emptiness test used here and by DeviceInfo.
 */
package cn.ellator.thmovie.film.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.widget.MessageDialog;

/**
 * 弹出框工具类
 * Alert Dialog
 */
public class DialogUtil {

    /**
     * 默认对齐
     */
    public static final int defaultGravity = Gravity.CENTER_HORIZONTAL;

    /**
     * 日志打印标记
     */
    private static final String TAG = "DialogUtil";

    /**
     * 提示框
     */
    private static MessageDialog dialog;

    /**
     * Context of the dialog last shown, compared by identity to suppress duplicate dialogs for the
     * same screen.
     */
    private static Context dialogContext = null;

    /**
     * btn1
     */
    private static OnDialogButtonClickListener btn1Listener = null;

    /**
     * btn2
     */
    private static OnDialogButtonClickListener btn2Listener = null;

    /**
     * cancelListener
     */
    private static DialogInterface.OnCancelListener cancelListener = null;


    /**
     * 显示dialog，非标题
     */
    public static void showDialog(Context context, String tipMsg, boolean touch) {
        // With no title and no button texts the title is hidden, button 1 keeps MessageDialog's
        // own text and button 2 is hidden.
        showDialog(context, null, null, null, tipMsg, touch);
    }

    public static void showDialog(Context context, String tipMsg) {
        showDialog(context, null, null, null, tipMsg, false);
    }

    /**
     * 显示dialog，有标题
     */
    public static void showDialog(Context context, String titleMsg, String tipMsg, String BtnMsg, boolean touch) {
        // The argument order differs from the six-parameter form: the button text moves to second
        // place and the message to last.
        showDialog(context, titleMsg, BtnMsg, null, tipMsg, touch);
    }

    public static void showDialog(Context context, String tipMsg, String BtnMsg) {
        showDialog(context, null, BtnMsg, null, tipMsg, false);
    }

    public static void showDialogWithGravity(Context context, String tipMsg, String BtnMsg, int popgravity) {
        showDialogWithGravity(context, null, BtnMsg, null, tipMsg, false, popgravity);
    }

    public static void showDialog(Context context, String tipMsg, String BtnMsg1, String BtnMsg2) {
        showDialog(context, null, BtnMsg1, BtnMsg2, tipMsg, false);
    }

    public static void showDialogWithDefaultTitle(Context context, String tipMsg, String BtnMsg1, String BtnMsg2) {
        // Same as the four-argument form, but the title comes from a string resource.
        showDialog(context, StringUtil.getString2(R.string.dialogmsg), BtnMsg1, BtnMsg2, tipMsg, false);
    }

    /**
     * 显示dialog
     */
    public static void showDialog(Context context, String titleMsg, String BtnMsg1, String BtnMsg2, String tipMsg) {
        showDialog(context, titleMsg, BtnMsg1, BtnMsg2, tipMsg, false);
    }

    public static void showDialog(Context context, String titleMsg, String BtnMsg1, String BtnMsg2, String tipMsg, boolean touch) {
        showDialogWithGravity(context, titleMsg, BtnMsg1, BtnMsg2, tipMsg, touch, defaultGravity);
    }

    /**
     * 对齐方式
     */
    public static synchronized void showDialogWithGravity(Context context, String titleMsg, String BtnMsg1, String BtnMsg2, String tipMsg, boolean touch, int popgravity) {
        // The guard fires only for the same Context instance; a different Context gets a new
        // dialog, and the static field then points to that one.
        if (dialog != null && dialog.isShowing() && dialogContext == context) {
            if (context != null) {
                Logger.log(TAG, "alertDialog.isShowing()");
                return;
            }
        }
        // Context must be an Activity; nothing is built, shown or recorded for one that is
        // finishing.
        if(!((Activity) context).isFinishing()) {
            dialog = new MessageDialog(context);
            dialog.setTextViewGravity(popgravity);
            // Back or outside-touch cancellation ends in the onCancel handler below, not in a
            // button handler.
            dialog.setCancelable(true);
            if (!isBlank(titleMsg)) {
                dialog.setTitle(titleMsg);
            } else {
                dialog.hideTitle();
            }
            dialog.setMessage(tipMsg, touch);
            if (!isBlank(BtnMsg1)) {
                dialog.setBtn1Text(BtnMsg1);
            }
            // The field is read when the click happens, not captured now, so the current listener
            // runs; clearing both afterwards makes each registration good for one click.
            dialog.setBtn1ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn1Listener != null) {
                        btn1Listener.onClick();
                    }
                    btn1Listener = null;
                    btn2Listener = null;
                }
            });

            // A blank second text hides button 2 and attaches no click handler, so btn2Listener
            // can only be cleared by button 1 or cancel.
            if (isBlank(BtnMsg2)) {
                dialog.setBtn2Visible(false);
            } else {
                dialog.setBtn2Visible(true);
                dialog.setBtn2Text(BtnMsg2);
                dialog.setBtn2ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btn2Listener != null) {
                            btn2Listener.onClick();
                        }
                        btn2Listener = null;
                        btn1Listener = null;
                    }
                });
            }

            // Cancel clears all three listeners, including the cancel listener itself; the button
            // handlers leave cancelListener set.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                    cancelListener = null;
                    btn1Listener = null;
                    btn2Listener = null;
                }
            });
            dialog.show();

            // Recorded only after show, so the duplicate guard compares against a dialog that was
            // actually displayed.
            dialogContext = context;
        }
    }


    /**
     * Same flow as showDialogWithGravity; isForceUpdate true hides button 1, leaving button 2 as
     * the only choice when BtnMsg2 is non-blank.
     */
    public static void showForceUpdateDialog(Context context, String titleMsg, String BtnMsg1, String BtnMsg2, String tipMsg, boolean touch, int popgravity, boolean isForceUpdate) {
        if (dialog != null && dialog.isShowing() && dialogContext == context) {
            if (context != null) {
                Logger.log(TAG, "alertDialog.isShowing()");
                return;
            }
        }
        if(!((Activity) context).isFinishing()) {
            dialog = new MessageDialog(context);
            dialog.setTextViewGravity(popgravity);
            dialog.setCancelable(true);
            if (isForceUpdate) {
                dialog.setBtn1Visible(false);
            }
            if (!isBlank(titleMsg)) {
                dialog.setTitle(titleMsg);
            } else {
                dialog.hideTitle();
            }
            dialog.setMessage(tipMsg, touch);
            if (!isBlank(BtnMsg1)) {
                dialog.setBtn1Text(BtnMsg1);
            }
            dialog.setBtn1ClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn1Listener != null) {
                        btn1Listener.onClick();
                    }
                    btn1Listener = null;
                    btn2Listener = null;
                }
            });

            if (isBlank(BtnMsg2)) {
                dialog.setBtn2Visible(false);
            } else {
                dialog.setBtn2Visible(true);
                dialog.setBtn2Text(BtnMsg2);
                dialog.setBtn2ClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btn2Listener != null) {
                            btn2Listener.onClick();
                        }
                        btn2Listener = null;
                        btn1Listener = null;
                    }
                });
            }

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                    cancelListener = null;
                    btn1Listener = null;
                    btn2Listener = null;
                }
            });
            dialog.show();
            dialogContext = context;
        }
    }


    /**
     * Dismissing does not run the onCancel handler, so the listeners and dialogContext stay as
     * they were.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void setBtn1Listener(OnDialogButtonClickListener listener) {
        btn1Listener = listener;
    }

    /**
     * Behaves exactly like setBtn1Listener, replacing the same field.
     */
    public static void setBtn1ListenerCompat(OnDialogButtonClickListener listener) {
        btn1Listener = listener;
    }

    public static void setBtn2Listener(OnDialogButtonClickListener listener) {
        btn2Listener = listener;
    }

    public static void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }


   public static void showToast(Context context, String tipStr){
       Toast.makeText(context, tipStr, Toast.LENGTH_SHORT).show();
   }

    /**
     * Null or empty text shows nothing; unlike showToast it uses a custom layout and the long
     * duration.
     */
    public static void showGravityToast(Context context, String tipStr, int gravity) {
        if (tipStr != null && !"".equals(tipStr)) {
            Toast toast = new Toast(context);
            toast.setGravity(gravity, 0, 0);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_view, null);
            TextView text = (TextView) view.findViewById(R.id.msg_id);
            text.setText(tipStr);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public interface OnDialogButtonClickListener {
        public void onClick();
    }

    /**
     * Examples: null, "" and "  \t" give true; " a " returns false as soon as the loop reaches
     * 'a'.
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }
}
