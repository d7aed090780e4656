/*
 * Holds at most one waiting resume: each execOnResume cancels the previous one and posts a new one
 * RESUME_DELAY ms later on the listener's view, while execOnPause cancels it and pauses at once.
 * After destroy the listener is null, so resumes are ignored but pauses still run.
 */
package com.ixridor.sdk.controllers;

/**
 * Resumes a visibility state a little later, when the view is on screen, and pauses it at once
 * (dropping a resume still waiting).
 */
public class DelayVisibilityController {

    public static final long RESUME_DELAY = 300;

    private DelayUpdateController.Listener listener;
    private Runnable pendingResume;

    public DelayVisibilityController(DelayUpdateController.Listener listener) {
        this.listener = listener;
    }

    public void execOnResume(final VisibilityStateController controller) {
        if (listener == null) {
            return;
        }
        cancelResume();
        pendingResume = new Runnable() {
            @Override
            public void run() {
                // Cleared before onResume, so a later cancel does not try to remove a task that
                // has already run.
                pendingResume = null;
                controller.onResume();
            }
        };
        listener.getView().postDelayed(pendingResume, RESUME_DELAY);
    }

    public void execOnPause(VisibilityStateController controller) {
        cancelResume();
        controller.onPause();
    }

    private void cancelResume() {
        if (pendingResume != null && listener != null) {
            listener.getView().removeCallbacks(pendingResume);
        }
        pendingResume = null;
    }

    public void destroy() {
        cancelResume();
        listener = null;
    }
}
