package com.global.team.library.utils.common;

/**
 * A piece of work for TaskExecutor's worker threads: a caller overrides doInBackground, or run
 * itself.
 */
public abstract class BackgroundTask implements Runnable {

    @Override
    public void run() {
        doInBackground();
    }

    public void doInBackground() {
    }
}
