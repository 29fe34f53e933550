// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: puts an image from the assets
// into an atlas and gives back a region of the image's size.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.ITextureRegion;

public class BitmapTextureAtlasTextureRegionFactory
{
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/**
	 * pX and pY are ignored and the region has no position here, whereas AndEngine places the
	 * image at that spot in the atlas.
	 */
	public static ITextureRegion createFromAsset(final BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pX, int pY) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalArgumentException("Missing asset " + sAssetBasePath + pAssetPath, e);
		}
		pAtlas.getSources().add(pAssetPath);
		return new ITextureRegion() {
			public float getWidth() {
				return options.outWidth;
			}

			public float getHeight() {
				return options.outHeight;
			}

			public BitmapTextureAtlas getTexture() {
				return pAtlas;
			}
		};
	}
}
