// Stand-in for AndEngine's TouchEvent: the scene's view of a motion event.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent
{
	private final MotionEvent mMotionEvent;

	public TouchEvent(MotionEvent pMotionEvent) {
		mMotionEvent = pMotionEvent;
	}

	/**
	 * Only the down check exists here, whereas AndEngine's TouchEvent also gives the position,
	 * action and pointer id.
	 */
	public boolean isActionDown() {
		return mMotionEvent.getAction() == MotionEvent.ACTION_DOWN;
	}
}
