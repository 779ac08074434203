// Stand-in for the Kindle's kindlet API, so the Kindlet builds and runs on a desktop.
package com.amazon.kindle.kindlet.util;

/** Runs TimerTasks on a background thread, as java.util.Timer does. */
public class Timer {
    private final java.util.Timer timer = new java.util.Timer(true);

    public void schedule(TimerTask task, long delay, long period) {
        timer.schedule(task, delay, period);
    }

    public void cancel() {
        timer.cancel();
    }
}
