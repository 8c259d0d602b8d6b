/*
 * Starts SpaceNewActivity's loading in a fixed order: cached data first, then the user request,
 * then the pictures request with both flags false.
 */
package com.tormelia.discover.nearuser;

final class SpaceNewLoadRunnable implements Runnable {

    final SpaceNewActivity activity;

    SpaceNewLoadRunnable(SpaceNewActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void run() {
        activity.tryLoadCache();
        activity.requestUser();
        activity.loadPictures(false, false);
    }

}
