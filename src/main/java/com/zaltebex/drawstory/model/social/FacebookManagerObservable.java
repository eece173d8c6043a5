/*
 * Declares the activity-result hook through which a host forwards login results to
 * FacebookManager.
 */
package com.zaltebex.drawstory.model.social;

import android.content.Intent;

public interface FacebookManagerObservable {
	public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
