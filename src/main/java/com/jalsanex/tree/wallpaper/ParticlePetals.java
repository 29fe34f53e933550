/*
 * Moves a fixed set of flake sprites, held as this entity's children, by each flake's own speed
 * and drift every frame. Any flake past the screen height goes back to startY at a random x. speed
 * and drift are indexed by child position, so the children must stay the constructor's flakes in
 * their order. touch() pushes the same children out of a circle around the point.
 */
package com.jalsanex.tree.wallpaper;

import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The snowfall: flakes spread over the background's width, each falling at its own speed and
 * drift, and starting again at startY once past the bottom of the screen.
 */
public class ParticlePetals extends Touch
{
	// Flakes for each step of the quantity setting
	static final int FLAKES_PER_QUANTITY = 20;

	private final Random random = new Random();
	private final int screenHeight, startY;
	private final float width, pushRadius;
	private final float[] speed, drift;

	public ParticlePetals(int screenWidth, int screenHeight, float width, int startY, ITextureRegion region, VertexBufferObjectManager vbom, int quantity) {
		this.screenHeight = screenHeight;
		this.startY = startY;
		this.width = width;
		// Integer division: a 480-wide screen gives 80, and a 500-wide one gives 83.
		this.pushRadius = screenWidth / 6;
		int count = FLAKES_PER_QUANTITY * quantity;
		speed = new float[count];
		drift = new float[count];
		for (int i = 0; i < count; i++) {
			float scale = 0.4f + random.nextFloat() * 0.6f;
			// Start y is spread from startY down to screenHeight, so the screen begins already
			// full of flakes.
			attachChild(new Sprite(random.nextFloat() * width, startY + random.nextFloat() * (screenHeight - startY), region.getWidth() * scale, region.getHeight() * scale, region, vbom));
			// For a 720-pixel screen this gives 60 to 180 px per second.
			speed[i] = screenHeight / 12f + random.nextFloat() * screenHeight / 6f;
			drift[i] = (random.nextFloat() - 0.5f) * screenWidth / 10f;
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		for (int i = 0; i < getChildCount(); i++) {
			Entity flake = getChildByIndex(i);
			if (flake.getY() > screenHeight) {
				flake.setPosition(random.nextFloat() * width, startY);
			} else {
				flake.setPosition(flake.getX() + drift[i] * pSecondsElapsed, flake.getY() + speed[i] * pSecondsElapsed);
			}
		}
	}

	// Flakes within the radius of the touch are pushed out to its edge, away from the point.
	@Override
	public void touch(float pX, float pY) {
		for (int i = 0; i < getChildCount(); i++) {
			Entity flake = getChildByIndex(i);
			float dx = flake.getX() - pX, dy = flake.getY() - pY;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// A flake exactly on the point is skipped, because its zero distance would be divided
			// by.
			if (distance > 0 && distance < pushRadius) {
				// With a radius of 80, a flake 10 px left of the touch gets push 8 and lands 80 px
				// left of it.
				float push = pushRadius / distance;
				flake.setPosition(pX + dx * push, pY + dy * push);
			}
		}
	}
}
