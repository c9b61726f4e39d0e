package com.prinono.studio.main.ui.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Calls its task on the given looper, first after a delay and then once every period, until
 * stop() is called. A task may call stop() from onTick.
 */
public class TouchTimeHandler extends Handler {

    public interface Task {
        void onTick();
    }

    private static final int MSG_TICK = 1;

    private final Task task;
    private long period;
    private boolean running;

    public TouchTimeHandler(Looper looper, Task task) {
        super(looper);
        this.task = task;
    }

    public void start(long delay, long period) {
        stop();
        this.period = period;
        running = true;
        sendEmptyMessageDelayed(MSG_TICK, delay);
    }

    public void stop() {
        running = false;
        removeMessages(MSG_TICK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TICK && running) {
            // The next tick is queued first, so a stop() made by the task also removes it.
            sendEmptyMessageDelayed(MSG_TICK, period);
            task.onTick();
        }
    }
}
