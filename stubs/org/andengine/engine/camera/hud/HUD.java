// Stand-in for AndEngine's HUD: a scene that stays on screen while the camera moves.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

/**
 * A plain scene here, whereas AndEngine's HUD is a CameraScene with its background disabled.
 */
public class HUD extends Scene
{
}
