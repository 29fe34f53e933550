// Stand-in for AndEngine's ITextureRegion: the part of an atlas that one image fills.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Fewer members than AndEngine's interface.
 */
public interface ITextureRegion
{
	float getWidth();

	float getHeight();

	BitmapTextureAtlas getTexture();
}
