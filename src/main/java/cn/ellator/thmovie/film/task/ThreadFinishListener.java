/*
 * Callback pair BaseTask uses, run on the thread whose looper its Handler was bound to.
 */
package cn.ellator.thmovie.film.task;

public interface ThreadFinishListener {
	/**
	 * Receives the doInBackground result, which may be null; not called when that method throws.
	 */
	void onResult(Object object);
	void onFinish();
}
