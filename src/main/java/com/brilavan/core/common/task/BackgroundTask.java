package com.brilavan.core.common.task;

/**
 * A unit of work for {@link TaskExecutor}; run() does the work in doInBackground().
 */
public abstract class BackgroundTask implements Runnable {

    public abstract void doInBackground();

    /**
     * run() only delegates, so the work runs on the executor's thread.
     */
    @Override
    public void run() {
        doInBackground();
    }
}
