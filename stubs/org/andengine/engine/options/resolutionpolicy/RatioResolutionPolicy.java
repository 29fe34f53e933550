// Stand-in for AndEngine's RatioResolutionPolicy: only passed on, the surface is used as it is.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy
{
	/**
	 * Both ratios are ignored here, whereas AndEngine's policy sizes the view to keep that
	 * width-to-height ratio.
	 */
	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
	}
}
