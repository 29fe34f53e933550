// Stand-in for AndEngine's VertexBufferObjectManager: nothing draws here, so it is only passed on.
package org.andengine.opengl.vbo;

/**
 * Empty, unlike AndEngine's manager.
 */
public class VertexBufferObjectManager
{
}
