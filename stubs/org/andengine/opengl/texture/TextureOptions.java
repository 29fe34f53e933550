// Stand-in for AndEngine's TextureOptions: nothing draws here, so it is only passed on.
package org.andengine.opengl.texture;

public class TextureOptions
{
	/**
	 * A bare object here, whereas in AndEngine this constant sets bilinear filtering with
	 * premultiplied alpha.
	 */
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
