/*
 * Lets the message-listening service trigger MainActivity.updateMessages directly, on whatever
 * thread the service calls execute.
 */
package com.tormelia.main;

import com.tormelia.services.ListenMessageService;

final class MainListenerCallback implements ListenMessageService.LazyTask {
	final MainActivity mainActivity;
	MainListenerCallback(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void execute() {
		mainActivity.updateMessages();
		
	}
}
