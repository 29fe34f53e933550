// Stand-in for AndEngine's live-wallpaper BaseLiveWallpaperService: a WallpaperService whose engine
// starts the game's steps when its surface is created, hands on surface sizes and touches, and runs
// frames on the main looper while visible. Nothing is drawn.
package org.andengine.extension.ui.livewallpaper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseLiveWallpaperService extends WallpaperService implements IGameInterface
{
	private static final long FRAME_MILLIS = 1000 / 30;

	protected org.andengine.engine.Engine mEngine;
	private final TextureManager mTextureManager = new TextureManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();

	public abstract EngineOptions onCreateEngineOptions();

	public abstract void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception;

	public abstract void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception;

	public abstract void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception;

	public org.andengine.engine.Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	// Hands the touch to the HUD's touch areas, in screen pixels.
	public void _onTouch(MotionEvent pMotionEvent) {
		mEngine.getCamera().getHUD().onSceneTouchEvent(new TouchEvent(pMotionEvent), pMotionEvent.getX(), pMotionEvent.getY());
	}

	public void onSurfaceChanged(GLState pGLState, int pWidth, int pHeight) {
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine();
	}

	private class LiveWallpaperEngine extends Engine implements Runnable
	{
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private long mLastFrame;

		@Override
		public void onCreate(SurfaceHolder pSurfaceHolder) {
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder pSurfaceHolder) {
			if (mEngine != null) {
				return;
			}
			mEngine = new org.andengine.engine.Engine(onCreateEngineOptions());
			try {
				// Each next step runs here whether or not the game calls the callback, whereas
				// AndEngine moves on only when it is called.
				onCreateResources(() -> { });
				onCreateScene(mEngine::setScene);
				onPopulateScene(mEngine.getScene(), () -> { });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder pSurfaceHolder, int pFormat, int pWidth, int pHeight) {
			BaseLiveWallpaperService.this.onSurfaceChanged(new GLState(), pWidth, pHeight);
		}

		@Override
		public void onTouchEvent(MotionEvent pMotionEvent) {
			_onTouch(pMotionEvent);
		}

		@Override
		public void onVisibilityChanged(boolean pVisible) {
			mHandler.removeCallbacks(this);
			if (pVisible && mEngine != null) {
				mLastFrame = SystemClock.uptimeMillis();
				mHandler.postDelayed(this, FRAME_MILLIS);
			}
		}

		@Override
		public void onDestroy() {
			mHandler.removeCallbacks(this);
		}

		// One frame: the engine moves on by the time since the last one.
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			mEngine.onUpdate((now - mLastFrame) / 1000f);
			mLastFrame = now;
			// Frames run on the main looper about every 33 ms here, whereas AndEngine's engine
			// updates from its own update thread.
			mHandler.postDelayed(this, FRAME_MILLIS);
		}
	}
}
