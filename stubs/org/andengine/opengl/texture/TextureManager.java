// Stand-in for AndEngine's TextureManager: nothing draws here, so it is only passed on.
package org.andengine.opengl.texture;

/**
 * Empty here, whereas AndEngine's TextureManager loads and tracks the textures in use.
 */
public class TextureManager
{
}
