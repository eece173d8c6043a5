/*
 * Callback that reports a change in Facebook connected state, with the new state as a boolean.
 */
package com.zaltebex.drawstory.model.social;

public interface FacebookManagerObserver {

	public void connectedStateChanged(boolean connected);
	
}
