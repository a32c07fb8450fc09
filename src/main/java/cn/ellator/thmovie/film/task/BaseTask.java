/*
 * Runs a network job on its own thread and reports back through a Handler. run calls the
 * subclass's doInBackground, posts its result as MSG_SUCCESS, and always posts MSG_FINISH
 * afterwards. The handler turns these into onResult and onFinish on the listener unless the task
 * has been cancelled.
 */
package cn.ellator.thmovie.film.task;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonParseException;

import java.io.IOException;

import org.json.JSONException;

public abstract class BaseTask extends Thread {
	private final int MSG_SUCCESS = 0;
	private final int MSG_FINISH = 1;

	private ThreadFinishListener listener;

	/**
	 * Only suppresses callbacks; it does not stop doInBackground once it is running.
	 */
	private boolean cancelled = false;

	public BaseTask(ThreadFinishListener threadFinishListener) {
		listener = threadFinishListener;
	}

	public void setCancelled(boolean isCancel) {
		cancelled = isCancel;
	}

	@Override
	public void run() {

		Object object;
		try {
			// On success the listener sees onResult and then onFinish, because the finally block
			// still runs after the return; on a caught failure it sees onFinish alone.
			object = doInBackground();
			Message message = handler.obtainMessage();
			message.what = MSG_SUCCESS;
			message.obj = object;
			handler.sendMessage(message);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} finally {

			// Also runs for uncaught runtime exceptions, so onFinish is posted even then.
			Message message = handler.obtainMessage();
			message.what = MSG_FINISH;
			handler.sendMessage(message);
		}
	}

	protected abstract Object doInBackground() throws IOException,
			JSONException;

	/**
	 * Created as a field without a Looper argument, so it binds to the looper of the thread that
	 * constructs the task and callbacks run there; constructing on a thread without a looper
	 * throws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// Cancellation is checked when the message is handled, so setCancelled(true)
				// before then drops the callback.
				if (listener != null && !cancelled) {
					listener.onResult(msg.obj);
				}
				break;
			case MSG_FINISH:
				if (listener != null && !cancelled) {
					listener.onFinish();
				}
				break;
			default:
				break;
			}
		}
	};
}
