package com.garmevel.callback;

/**
 * 
 * Time-consuming task listener
 * Been notified when finished a task running in background.
 * See {@link SleepTask}
 *
 */
public interface ResultListener {
	/**
	 * Called on the UI thread with the task's result, an Integer or a String depending on the
	 * task.
	 */
	public void onResult(Object obj);
}
