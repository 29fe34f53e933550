// Stand-in for AndEngine's IGameInterface: the callbacks that carry the start from step to step.
package org.andengine.ui;

import org.andengine.entity.scene.Scene;

/**
 * Only callbacks; AndEngine's interface also declares lifecycle methods.
 */
public interface IGameInterface
{
	interface OnCreateResourcesCallback
	{
		void onCreateResourcesFinished();
	}

	interface OnCreateSceneCallback
	{
		void onCreateSceneFinished(Scene pScene);
	}

	interface OnPopulateSceneCallback
	{
		void onPopulateSceneFinished();
	}
}
