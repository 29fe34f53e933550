// Stand-in for AndEngine's SmoothCamera: a view of the scene whose centre moves toward the one it
// is given at a limited speed and stays inside its bounds; it carries the HUD.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;

/**
 * Extends nothing here, whereas AndEngine's SmoothCamera is a zoom camera built on the bound
 * camera.
 */
public class SmoothCamera
{
	private float mCenterX, mCenterY, mTargetX, mTargetY, mWidth, mHeight;
	private final float mMaxVelocityX, mMaxVelocityY;
	private float mBoundsXMin, mBoundsYMin, mBoundsXMax, mBoundsYMax;
	private boolean mBoundsEnabled, mResizeOnSurfaceSizeChanged;
	private HUD mHUD;

	/**
	 * pMaxZoomFactorChange is ignored here, since there is no zoom. AndEngine's SmoothCamera uses
	 * it to limit how fast the zoom factor changes.
	 */
	public SmoothCamera(float pX, float pY, float pWidth, float pHeight, float pMaxVelocityX, float pMaxVelocityY, float pMaxZoomFactorChange) {
		mWidth = pWidth;
		mHeight = pHeight;
		mMaxVelocityX = pMaxVelocityX;
		mMaxVelocityY = pMaxVelocityY;
		setCenterDirect(pX + pWidth / 2, pY + pHeight / 2);
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public void setCenter(float pCenterX, float pCenterY) {
		mTargetX = pCenterX;
		mTargetY = pCenterY;
	}

	public void setCenterDirect(float pCenterX, float pCenterY) {
		setCenter(pCenterX, pCenterY);
		moveCenter(pCenterX, pCenterY);
	}

	public void setBoundsEnabled(boolean pBoundsEnabled) {
		mBoundsEnabled = pBoundsEnabled;
	}

	public void setBounds(float pXMin, float pYMin, float pXMax, float pYMax) {
		mBoundsXMin = pXMin;
		mBoundsYMin = pYMin;
		mBoundsXMax = pXMax;
		mBoundsYMax = pYMax;
	}

	public void setResizeOnSurfaceSizeChanged(boolean pResizeOnSurfaceSizeChanged) {
		mResizeOnSurfaceSizeChanged = pResizeOnSurfaceSizeChanged;
	}

	public void setSurfaceSize(int pX, int pY, int pWidth, int pHeight) {
		if (mResizeOnSurfaceSizeChanged) {
			mWidth = pWidth;
			mHeight = pHeight;
		}
	}

	public HUD getHUD() {
		return mHUD;
	}

	public void setHUD(HUD pHUD) {
		mHUD = pHUD;
	}

	public void onUpdate(float pSecondsElapsed) {
		float stepX = mMaxVelocityX * pSecondsElapsed, stepY = mMaxVelocityY * pSecondsElapsed;
		moveCenter(mCenterX + Math.max(-stepX, Math.min(stepX, mTargetX - mCenterX)), mCenterY + Math.max(-stepY, Math.min(stepY, mTargetY - mCenterY)));
		if (mHUD != null) {
			mHUD.onUpdate(pSecondsElapsed);
		}
	}

	private void moveCenter(float pCenterX, float pCenterY) {
		mCenterX = bound(pCenterX, mBoundsXMin, mBoundsXMax, mWidth);
		mCenterY = bound(pCenterY, mBoundsYMin, mBoundsYMax, mHeight);
	}

	// Keeps the centre where the camera's edges stay inside the bounds, or in their middle when
	// they are narrower than the camera.
	private float bound(float pCenter, float pMin, float pMax, float pSize) {
		if (!mBoundsEnabled) {
			return pCenter;
		}
		if (pMax - pMin < pSize) {
			return (pMin + pMax) / 2;
		}
		return Math.max(pMin + pSize / 2, Math.min(pMax - pSize / 2, pCenter));
	}
}
