/*
 * Reloads the detail for the activity's destId, read when the runnable runs rather than when it is
 * created.
 */
package com.tormelia.dest;

final class DestDetailRefreshRunnable implements Runnable {

    final DestDetailActivity activity;

    DestDetailRefreshRunnable(DestDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadDetail(activity.destId);
    }
}
