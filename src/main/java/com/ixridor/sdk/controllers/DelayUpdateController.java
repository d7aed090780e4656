/*
 * Wraps each update in a task that removes itself from the pending list before it runs, and posts
 * that task on the listener's view. The list lets destroy remove every task still queued. After
 * destroy the listener is null and new updates are ignored.
 */
package com.ixridor.sdk.controllers;

import android.view.View;

import java.util.ArrayList;

/**
 * Runs updates a little later on the listener's view, after the current layout pass; destroy drops
 * the ones still waiting.
 */
public class DelayUpdateController {

    public static final long DEFAULT_DELAY = 50;

    public interface Listener {
        View getView();
    }

    private Listener listener;
    private final ArrayList<Runnable> pending = new ArrayList<>();

    public DelayUpdateController(Listener listener) {
        this.listener = listener;
    }

    public void startUpdate(Runnable update) {
        startUpdate(update, DEFAULT_DELAY);
    }

    public void startUpdate(final Runnable update, long delay) {
        if (listener == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Removing first keeps pending limited to tasks that have not run yet.
                pending.remove(this);
                update.run();
            }
        };
        pending.add(task);
        listener.getView().postDelayed(task, delay);
    }

    public void destroy() {
        if (listener != null) {
            for (Runnable task : pending) {
                listener.getView().removeCallbacks(task);
            }
        }
        pending.clear();
        listener = null;
    }
}
