// Stand-in for AndEngine's BitmapTextureAtlas: keeps the names of the images put into it; nothing
// is uploaded.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas
{
	private final List<String> mSources = new ArrayList<String>();

	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, TextureOptions pTextureOptions) {
	}

	public List<String> getSources() {
		return mSources;
	}

	/**
	 * Empty here, whereas AndEngine queues the atlas for upload to the GPU.
	 */
	public void load() {
	}

	public void unload() {
	}

	public void clearTextureAtlasSources() {
		mSources.clear();
	}
}
