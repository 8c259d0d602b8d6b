/*
 * Callback whose onLocation does nothing, used by LocationAlarm.syncLocation when a sync is wanted
 * only for its side effects.
 */
package com.tormelia.services;

final class EmptySyncCallback implements SyncLocationCallback {

	EmptySyncCallback(LocationAlarm owner){
		this.owner = owner; 
	}

	public void onLocation(Boolean success, Double lng , Double lat ,  String city , String desc) { 
	}

	final LocationAlarm owner;
}
