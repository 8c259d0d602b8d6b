/*
 * Runs the space home network load when the delay chosen by SpaceHomeLoadRunnable ends, reaching
 * the activity through that loader.
 */
package com.tormelia.discover.nearuser;

final class SpaceHomeDelayedRefresh implements Runnable {

    final SpaceHomeLoadRunnable loader;

    SpaceHomeDelayedRefresh(SpaceHomeLoadRunnable loader){
        this.loader=loader;
    }
    
    @Override
    public void run() {
        loader.activity.loadFromNetwork();
    }

}
