// Stand-in for AndEngine's Scene: the root entity, which hands touches to its touch areas.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity
{
	private final List<Sprite> mTouchAreas = new ArrayList<Sprite>();

	public void registerTouchArea(Sprite pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(Sprite pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent, float pX, float pY) {
		for (Sprite area : new ArrayList<Sprite>(mTouchAreas)) {
			// The local point is the scene point minus the position here, whereas AndEngine
			// converts through the area's full transformation.
			if (area.contains(pX, pY) && area.onAreaTouched(pSceneTouchEvent, pX - area.getX(), pY - area.getY())) {
				return true;
			}
		}
		return false;
	}
}
