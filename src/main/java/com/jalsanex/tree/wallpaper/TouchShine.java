/*
 * Each touch attaches a new tinted square sprite centred on the point. Each frame lowers every
 * shine's alpha by the elapsed seconds and detaches it at zero, so a shine starting at alpha 1
 * lasts about a second.
 */
package com.jalsanex.tree.wallpaper;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Leaves a tinted shine where the screen is touched, which fades out over a second.
 */
public class TouchShine extends Touch
{
	/**
	 * Tints by the touchcolor setting: white, red, orange, yellow, green, cyan, blue, violet.
	 */
	static final float[][] COLORS = {
		{1f, 1f, 1f}, {1f, 0.2f, 0.2f}, {1f, 0.6f, 0.1f}, {1f, 1f, 0.2f},
		{0.2f, 1f, 0.3f}, {0.2f, 1f, 1f}, {0.3f, 0.4f, 1f}, {0.8f, 0.3f, 1f}
	};

	private final float size;
	private final float[] color;
	private final ITextureRegion region;
	private final VertexBufferObjectManager vbom;

	public TouchShine(int screenWidth, ITextureRegion region, VertexBufferObjectManager vbom, int color) {
		this.size = screenWidth / 8;
		this.region = region;
		this.vbom = vbom;
		// A color outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
		this.color = COLORS[color];
	}

	@Override
	public void touch(float pX, float pY) {
		// On a 480-wide screen the size is 60, so a touch at x 100 puts the left edge at 70.
		Sprite shine = new Sprite(pX - size / 2, pY - size / 2, size, size, region, vbom);
		shine.setColor(color[0], color[1], color[2]);
		attachChild(shine);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Walks backward so that detaching a shine does not shift the ones still to visit.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Entity shine = getChildByIndex(i);
			shine.setAlpha(shine.getAlpha() - pSecondsElapsed);
			if (shine.getAlpha() <= 0) {
				shine.detachSelf();
			}
		}
	}
}
