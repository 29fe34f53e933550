// Stand-in for AndEngine's Entity: a node of the scene with its children, position, z-index,
// rotation, colour and alpha; nothing is drawn.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity
{
	private final List<Entity> mChildren = new ArrayList<Entity>();
	private Entity mParent;
	private float mX, mY, mRotation, mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private int mZIndex;

	public Entity() {
	}

	public Entity(float pX, float pY) {
		setPosition(pX, pY);
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	/**
	 * Gives a new three-float array here, whereas AndEngine's getColor returns a Color object.
	 */
	public float[] getColor() {
		return new float[] {mRed, mGreen, mBlue};
	}

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(float pAlpha) {
		mAlpha = pAlpha;
	}

	public Entity getParent() {
		return mParent;
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public Entity getChildByIndex(int pIndex) {
		return mChildren.get(pIndex);
	}

	public void attachChild(Entity pEntity) {
		// An entity that already has a parent is moved over here, whereas AndEngine's attachChild
		// throws IllegalStateException for it.
		pEntity.detachSelf();
		pEntity.mParent = this;
		mChildren.add(pEntity);
	}

	// Children of equal z-index keep their order.
	public void sortChildren() {
		mChildren.sort((a, b) -> Integer.compare(a.mZIndex, b.mZIndex));
	}

	public boolean detachSelf() {
		if (mParent == null) {
			return false;
		}
		mParent.mChildren.remove(this);
		mParent = null;
		return true;
	}

	public void onUpdate(float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	// A copy is walked, so a child may detach itself or others during its update.
	protected void onManagedUpdate(float pSecondsElapsed) {
		for (Entity child : new ArrayList<Entity>(mChildren)) {
			child.onUpdate(pSecondsElapsed);
		}
	}
}
