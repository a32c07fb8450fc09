package cn.ellator.thmovie.film.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import cn.ellator.thmovie.R;

/**
 * Plays a GIF resource as a Movie. Without setMovieResource it plays R.drawable.bg_progress_bar,
 * the loading animation of the screens. The frame drawn is chosen by the time since playing
 * started; while not paused the view redraws itself after each frame.
 */
public class MyGifView extends View {

    /** Used when the GIF reports no duration of its own. */
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    /** Uptime at which the movie's time 0 lies; 0 until the first frame is drawn. */
    private long movieStart;
    /** Time within the movie of the frame last drawn. */
    private int currentTime;
    private boolean paused;

    public MyGifView(Context context) {
        this(context, null);
    }

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setMovieResource(R.drawable.bg_progress_bar);
    }

    /** Plays the GIF resource from its start. */
    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
        movieStart = 0;
        currentTime = 0;
        requestLayout();
        invalidate();
    }

    /** Paused, the frame shown stays; playing resumes from that frame. */
    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            movieStart = SystemClock.uptimeMillis() - currentTime;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = movie.width() + getPaddingLeft() + getPaddingRight();
        int height = movie.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
            currentTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(currentTime);

        // Scaled to fit inside the padding, keeping its proportions, and centred.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min((float) contentWidth / movie.width(), (float) contentHeight / movie.height());
        if (scale <= 0) {
            return;
        }
        float left = getPaddingLeft() + (contentWidth - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (contentHeight - movie.height() * scale) / 2f;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
