// Stand-in for AndEngine's GLState: nothing draws here, so it is only passed on.
package org.andengine.opengl.util;

/**
 * Empty, unlike AndEngine's GLState.
 */
public class GLState
{
}
