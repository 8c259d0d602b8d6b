/*
 * Receives a sync result; on failure success is false and both coordinates are null.
 */
package com.tormelia.services;

public interface SyncLocationCallback{ 
	public void onLocation( Boolean success,  Double   lng , Double  lat , String city , String desc ) ;
}
