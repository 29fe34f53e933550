// Stand-in for AndEngine's EngineOptions: keeps the camera; the other options are only passed on.
package org.andengine.engine.options;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions
{
	private final SmoothCamera mCamera;

	/**
	 * Fullscreen, orientation and resolution policy are dropped here, whereas AndEngine's
	 * EngineOptions keeps them.
	 */
	public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, RatioResolutionPolicy pResolutionPolicy, SmoothCamera pCamera) {
		mCamera = pCamera;
	}

	public SmoothCamera getCamera() {
		return mCamera;
	}
}
