/*
 * Detects the soft keyboard opening and closing from changes in the height of the window's visible
 * frame. attach builds an instance that registers a global-layout listener on the activity's decor
 * view. On each layout pass the listener compares the visible height with the last accepted
 * height. It reports a shown or hidden keyboard when the difference is more than the threshold.
 */
package cn.ellator.thmovie.film.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听。通过窗口可见区域高度的变化判断软键盘状态
 */
public class SoftKeyBoardListener {

    /** A height change smaller than this (px) is taken as a layout change, not the keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    private final OnSoftKeyBoardChangeListener listener;
    /**
     * Last visible-frame height accepted as the baseline; 0 until the first layout pass records
     * one.
     */
    private int rootViewVisibleHeight;

    public interface OnSoftKeyBoardChangeListener {
        /**
         * @param height 软键盘高度(px)
         */
        void onKeyboardShown(int height);

        /**
         * @param height 软键盘收起前的高度(px)
         */
        void onKeyboardHidden(int height);
    }

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
        // The listener is never removed, so it keeps this instance alive for as long as the decor
        // view's observer holds it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
    }

    /**
     * 开始监听 activity 窗口的软键盘状态，监听随窗口存在
     */
    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // No reference is kept here; the layout listener registered in the constructor holds the
        // instance.
        new SoftKeyBoardListener(activity, listener);
    }

    private void onLayoutChanged() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();
        // The first pass only records the baseline, since there is nothing yet to compare against.
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // Example: with a baseline of 1800 and a visible height of 1000, change is 800, which is
        // more than 200, so onKeyboardShown(800) is called and the baseline becomes 1000. Going
        // back from 1000 to 1800 gives -800, reported as hidden with 800.
        int change = rootViewVisibleHeight - visibleHeight;
        // A change of 200 or less in either direction leaves the baseline untouched, so small
        // layout shifts never move the reference height.
        if (change > MIN_KEYBOARD_HEIGHT) {
            rootViewVisibleHeight = visibleHeight;
            listener.onKeyboardShown(change);
        } else if (-change > MIN_KEYBOARD_HEIGHT) {
            rootViewVisibleHeight = visibleHeight;
            listener.onKeyboardHidden(-change);
        }
    }
}
