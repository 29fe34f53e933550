/*
 * Gives both effects one entity type, so a touch reaches either by one call.
 */
package com.jalsanex.tree.wallpaper;

import org.andengine.entity.Entity;

/**
 * An effect on the scene that answers touches, given in scene coordinates.
 */
public abstract class Touch extends Entity
{
	public abstract void touch(float pX, float pY);
}
