/*
 * Runs an Android live wallpaper on AndEngine that shows a preference-chosen background image, an
 * optional touch effect, an optional snowfall of particles and a spinning settings icon on the
 * HUD. onCreateEngineOptions measures the screen and builds the camera, onCreateResources reads
 * the preferences and loads textures through AtlasesLoad(false), and onCreateScene registers an
 * update handler and then builds the sprites with LoadResources(false). Later preference changes
 * reload textures at once in onSharedPreferenceChanged and raise the touchDirty or petalsDirty
 * flags, which the update handler clears when it rebuilds those entities. Horizontal swipes pan
 * the camera in quarter-screen steps inside bounds taken from the background width, and a surface
 * size change tears down and rebuilds the sprites.
 */
package com.jalsanex.tree.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;

public class LiveWallpaperService extends BaseLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Name of the preferences file opened at startup, whose changes are then delivered to
	 * onSharedPreferenceChanged.
	 */
	public static final String SHARED_PREFS_NAME = "com.jalsanex.tree.wallpaper";
	/**
	 * Used only to give RatioResolutionPolicy its 480:720 (2:3) aspect ratio; the camera itself is
	 * sized from the real screen.
	 */
	private static int CAMERA_WIDTH = 480;
	private static int CAMERA_HEIGHT = 720; 
	private SmoothCamera mCamera;
	private Scene mScene;
	HUD hud = new HUD();	
	/**
	 * Pointer position from the last down or move event; each move measures its horizontal delta
	 * against it and then overwrites it.
	 */
	float mTouchX = 0, mTouchY = 0;
	int counter = 1;
	private BitmapTextureAtlas bkgAtlas;
	private BitmapTextureAtlas leafAtlas;
	private BitmapTextureAtlas settAtlas;
	private BitmapTextureAtlas spareAtlas10;
	private BitmapTextureAtlas touchAtlas;
	private BitmapTextureAtlas spareAtlas6;
	private BitmapTextureAtlas spareAtlas7;
	private BitmapTextureAtlas spareAtlas11;
	private BitmapTextureAtlas spareAtlas2;

	/**
	 * Region and sprite of the background image; the sprite's width also sets the camera bounds
	 * and is passed to the snowfall.
	 */
	ITextureRegion regionBkg_back;
	Sprite spriteBkg_back;
	ITextureRegion[] regionClouds = new ITextureRegion[3];
	
	ITextureRegion region_leaf;
	ITextureRegion region_sett;
	private BitmapTextureAtlas spareAtlas15;
	private BitmapTextureAtlas spareAtlas16;
	private BitmapTextureAtlas spareAtlas17;

	
	/**
	 * Filled from the display metrics before the camera exists, then replaced by the surface size
	 * whenever onSurfaceChanged reports a different one.
	 */
	int screenWidth, screenHeight; 

	/**
	 * Numeric choices parsed from string preferences; each selects an asset or a colour variant,
	 * with every value past the listed ones falling into the last branch of its chain.
	 */
	int backIndex = 0, foreIndex = 0, touchIndex = 0;
	/**
	 * Static and shared by every instance, so all engines of this class see the same snowfall and
	 * touch switches.
	 */
	public static boolean petalsOnOff = true;
	/**
	 * Volatile because the preference listener sets it and the update handler, which runs on the
	 * engine's update thread, reads and clears it.
	 */
	public static volatile boolean petalsDirty = false;	
	public static boolean touchOnOff = true;		

	/**
	 * Passed unchanged to each ParticlePetals built; read from the "weedquantity" preference with
	 * a default of 1.
	 */
	int petals_quantity = 1;
	int leafType = 0, touchColor = 0;
	
	Sprite sprite_sett;

	ITextureRegion regionWater;
	Sprite spriteSky;
	
	/**
	 * Same handoff as petalsDirty, but for rebuilding the touch effect and its texture.
	 */
	volatile boolean touchDirty = false;
	boolean res = false;
	

	public LiveWallpaperService() {
		
	}

	
	/**
	 * Builds the camera at the screen's pixel size, so getScreenWidthHeight must run first or the
	 * camera would be sized from zeros.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {

		getScreenWidthHeight();
		// SmoothCamera moves toward a set center at up to 70 pixels per second on each axis
		// instead of jumping; 5 is its zoom change rate.
		mCamera = new SmoothCamera(0, 0, screenWidth, screenHeight, 70.0f, 70.0f, 5.0f);
		// setCenterDirect places the camera at the middle at once, where setCenter would glide
		// there from the origin.
		mCamera.setCenterDirect(screenWidth / 2, screenHeight / 2);
		mCamera.setResizeOnSurfaceSizeChanged(true);
		mCamera.setHUD(hud);

		hud.setPosition(0, 0);
				
		// Full screen, locked to portrait, with the 2:3 ratio policy fitting the view into the
		// surface.
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
	}
	
	/**
	 * Reads every preference into the fields before AtlasesLoad, because each atlas picks its
	 * asset from those indexes; a stored string that is not a number makes Integer.parseInt throw,
	 * and the exception leaves this method before the callback runs.
	 */
	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {

		mPrefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		
		backIndex = Integer.parseInt(mPrefs.getString("backPref", "0"));
		foreIndex = Integer.parseInt(mPrefs.getString("forePref", "0"));
		touchIndex = Integer.parseInt(mPrefs.getString("touchPref", "0"));
		touchColor = Integer.parseInt(mPrefs.getString("touchcolor", "0"));
		leafType = Integer.parseInt(mPrefs.getString("leaftype", "0"));
		touchOnOff = mPrefs.getBoolean("touchonoff", true);
		petalsOnOff = mPrefs.getBoolean("weedpref", true);
		petals_quantity = Integer.parseInt(mPrefs.getString("weedquantity", "1"));
		// Every field was just read from the same preferences, so this pass finds no differences
		// and changes neither textures nor flags.
		onSharedPreferenceChanged(mPrefs, "");
		
		AtlasesLoad(false);
		
		// Signals AndEngine that resources exist, after which it moves on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}	
	
	
	/**
	 * Forwards each event to the touch effect and snowfall in scene coordinates and turns
	 * horizontal drags into camera pans.
	 */
	@Override
	public void _onTouch(MotionEvent e)
	{
		if (e != null) {
			// How far the camera has panned from its start: with a 720 pixel wide screen and
			// center x 540, offset is 540 - 360 = 180, so a touch at screen x 100 lands at scene x
			// 280; y needs no offset because the camera cannot move vertically.
			float offset = mCamera.getCenterX() - screenWidth / 2;
			// The update thread may null these fields at any time, so each is read once.
			Touch touch = touchEffect;
			if (touch != null) {
				touch.touch(e.getX() + offset, e.getY());
			}
			ParticlePetals petals = particlepetals;
			if (petals != null) {
				petals.touch(e.getX() + offset, e.getY());
			}

			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchX = e.getX(); 
				mTouchY = e.getY();
			}
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				float nx, ny, dx;
				nx = e.getX();
				ny = e.getY();
				// Only the horizontal delta is used; the swipe is scaled by screen width times 5,
				// so on 720 pixels a 72 pixel drag gives 72 / 720 * 5 = 0.5.
				dx = nx - mTouchX;
				mTouchX = nx; mTouchY = ny;
				// A drag to the left (negative dx) pans the camera right, so the scene follows the
				// finger; the magnitude is always passed as a positive number.
				if (dx < 0) {
					smoothMoveSprites(true, -1 * (dx / screenWidth) * 5); 
				} else {
					smoothMoveSprites(false, (dx / screenWidth) * 5);
				}
			}
			// Passed on after the local handling so the engine still receives the event for its
			// own touch areas, such as the settings icon.
			super._onTouch(e);
		}
	}

	// Pans the camera a quarter screen to one side once the swipe is large enough
	void smoothMoveSprites(boolean direction, float delta) {
		// Deltas under 0.1 are ignored, which with the factor of 5 means drags shorter than 2% of
		// the screen width, e.g. 14.4 pixels on 720; any larger delta moves the same fixed quarter
		// screen.
		if (delta < 0.1f) {
			return;
		}
		float x = mCamera.getCenterX();
		float y = mCamera.getCenterY(); 
		if (direction) {
			x += screenWidth / 4;
		} else {
			x -= screenWidth / 4;
		}
		// The smooth camera glides toward this target, and the bounds set in LoadResources keep it
		// from leaving the background.
		mCamera.setCenter(x, y);
	}
	
	
	/**
	 * Reads the pixel size of the default display into screenWidth and screenHeight.
	 */
	void getScreenWidthHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
	}
	
	/**
	 * With true, detaches the sprites that use these textures and unloads and clears each non-null
	 * atlas, nulling fields so a second call finds nothing to release; with false, creates the
	 * background, touch, settings and snowfall atlases and loads the image chosen by the current
	 * indexes into each.
	 */
	void AtlasesLoad(boolean mode) {

		// Asset names below are resolved under this folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		if (mode == true)
		{
			if (spriteBkg_back != null) {
				spriteBkg_back.detachSelf();
				spriteBkg_back = null;
			}

			if (spriteSky != null) {
				spriteSky.detachSelf();
				spriteSky = null;
			}
			if (spriteMoon != null) {
				spriteMoon.detachSelf();
				spriteMoon = null;
			}			
			if (touchEffect != null) {
				touchEffect.detachSelf();
				touchEffect = null;
			}
								
			if(bkgAtlas != null){
				bkgAtlas.unload();
				bkgAtlas.clearTextureAtlasSources();
				bkgAtlas = null;
			}

			if(spareAtlas10 != null){
				spareAtlas10.unload();
				spareAtlas10.clearTextureAtlasSources();
				spareAtlas10 = null;
			}
			if(spareAtlas6 != null){
				spareAtlas6.unload();
				spareAtlas6.clearTextureAtlasSources();
				spareAtlas6 = null;
			}
			if(spareAtlas7 != null){
				spareAtlas7.unload();
				spareAtlas7.clearTextureAtlasSources();
				spareAtlas7 = null;
			}
			if(spareAtlas11 != null){
				spareAtlas11.unload();
				spareAtlas11.clearTextureAtlasSources();
				spareAtlas11 = null;
			}
			if(spareAtlas2 != null){
				spareAtlas2.unload();
				spareAtlas2.clearTextureAtlasSources();
				spareAtlas2 = null;
			}
			
			if (touchAtlas != null) {
				touchAtlas.unload();
				touchAtlas.clearTextureAtlasSources();

				touchAtlas = null;
			}
			
			if(spareAtlas15 != null){
				spareAtlas15.unload();
				spareAtlas15.clearTextureAtlasSources();
				spareAtlas15 = null;
			}
			if(spareAtlas16 != null){
				spareAtlas16.unload();
				spareAtlas16.clearTextureAtlasSources();
				spareAtlas16 = null;
			}
			if(spareAtlas17 != null){
				spareAtlas17.unload();
				spareAtlas17.clearTextureAtlasSources();
				spareAtlas17 = null;
			}
			if(spareAtlas14 != null){
				spareAtlas14.unload();
				spareAtlas14.clearTextureAtlasSources();
				spareAtlas14 = null;
			}
			
		} else {
			// Every image is placed at (0, 0), so each atlas must be at least as large as its
			// image; the background uses 540 by 900.
			bkgAtlas = new BitmapTextureAtlas(getTextureManager(), 540, 900, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// Indexes 0 to 10 map to background13 to background23; any other value, negative ones
			// included, loads background24.
			if (foreIndex == 0) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background13.jpg", 0, 0);
			} else if (foreIndex == 1) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background14.jpg", 0, 0);
			} else if (foreIndex == 2) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background15.jpg", 0, 0);
			} else if (foreIndex == 3) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background16.jpg", 0, 0);
			} else if (foreIndex == 4) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background17.jpg", 0, 0);
			} else if (foreIndex == 5) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background18.jpg", 0, 0);
			} else if (foreIndex == 6) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background19.jpg", 0, 0);
			} else if (foreIndex == 7) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background20.jpg", 0, 0);
			} else if (foreIndex == 8) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background21.jpg", 0, 0);
			} else if (foreIndex == 9) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background22.jpg", 0, 0);
			} else if (foreIndex == 10) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background23.jpg", 0, 0);
			} else {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background24.jpg", 0, 0);
			} 

			bkgAtlas.load();
			
			// touchIndex 0 and 1 pick their own image; every other value uses the third.
			touchAtlas = new BitmapTextureAtlas(getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			if (touchIndex == 0) {
				regionTouchShine = BitmapTextureAtlasTextureRegionFactory.createFromAsset(touchAtlas, this, "touch1.png", 0, 0);
			} else if (touchIndex == 1) {
				regionTouchShine = BitmapTextureAtlasTextureRegionFactory.createFromAsset(touchAtlas, this, "touch2.png", 0, 0);
			} else {
				regionTouchShine = BitmapTextureAtlasTextureRegionFactory.createFromAsset(touchAtlas, this, "touch3.png", 0, 0);
			}
			touchAtlas.load();
			
						
			settAtlas = new BitmapTextureAtlas(getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			region_sett = BitmapTextureAtlasTextureRegionFactory.createFromAsset(settAtlas, this, "wiodget_icon_settings.png", 0, 0);
			settAtlas.load();

			// leafType 0 to 3 pick their own image; every other value uses snow_4.png.
			leafAtlas = new BitmapTextureAtlas(getTextureManager(), 51, 51, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			if (leafType == 0) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, this, "snow.png", 0, 0);
			} else if (leafType == 1) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, this, "snow_1.png", 0, 0);
			} else if (leafType == 2) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, this, "snow_2.png", 0, 0);
			} else if (leafType == 3) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, this, "snow_3.png", 0, 0);
			} else {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, this, "snow_4.png", 0, 0);
			}
			leafAtlas.load();
			
		}
	}

	Sprite spriteMoon;
	ITextureRegion regionMoon;
	ITextureRegion regionTree;
	ITextureRegion regionSunRay;
	ITextureRegion regionStar;
	
	ITextureRegion regionfire;
	ITextureRegion regionTouchShine;
	ITextureRegion regionSplash;
	ITextureRegion regionTouchFlow;
	
	/**
	 * With true, detaches the background, touch effect, settings icon and snowfall; with false,
	 * builds them, which needs mScene and the loaded regions from AtlasesLoad.
	 */
	void LoadResources(boolean mode) {
		if (mode == true) {
			if (spriteBkg_back != null) {
				spriteBkg_back.detachSelf();
				spriteBkg_back = null;
			}

			if (touchEffect != null) {
				touchEffect.detachSelf();
				touchEffect = null;
			}

			if (sprite_sett != null) {
				// Unregistered before detaching so a rebuild does not leave an old icon that still
				// answers touches.
				hud.unregisterTouchArea(sprite_sett);
				sprite_sett.detachSelf();
				sprite_sett = null;
			}

			if (particlepetals != null) {
				particlepetals.detachSelf();
				particlepetals = null;
			}

		} else {
			
			float backScale;
			// In portrait the background is 1.25 times the screen height wide, e.g. 1080 by 1920
			// gives 2400 pixels, leaving room to pan; in landscape it is exactly the screen width
			// and cannot pan.
			if (screenWidth < screenHeight) {
				backScale = screenHeight * 1.25f;
			} else {
				backScale = screenWidth * 1.0f;
			}
			spriteBkg_back = new Sprite(0, 0, backScale, screenHeight, regionBkg_back, this.getVertexBufferObjectManager());
			spriteBkg_back.setZIndex(50);
			
			mCamera.setBoundsEnabled(true);
			// Minimum and maximum y are both half the screen height, which locks vertical
			// movement; x is kept so the view stays on the background, e.g. centers 540 to 1860
			// for a 2400 wide background on a 1080 wide screen.
			mCamera.setBounds(0, screenHeight / 2, spriteBkg_back.getWidth(), screenHeight / 2);
			
			mScene.attachChild(spriteBkg_back);
			// touchColor 0 to 6 are passed straight to TouchShine; any other value becomes 7. Z
			// index 55 puts it above the background (50) and below the snowfall (70).
			if (touchOnOff) {
				if (touchColor == 0) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 0);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);
				} else if (touchColor == 1) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 1);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				} else if (touchColor == 2) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 2);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				} else if (touchColor == 3) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 3);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				} else if (touchColor == 4) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 4);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				} else if (touchColor == 5) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 5);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				} else if (touchColor == 6) {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 6);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				} else {
					touchEffect = new TouchShine(screenWidth, regionTouchShine, this.getVertexBufferObjectManager(), 7);
					touchEffect.setZIndex(55);
					mScene.attachChild(touchEffect);				
				}
			}
			
			// Rotating settings icon on the HUD that opens the preferences screen
			sprite_sett = new Sprite(screenHeight / 80, screenHeight / 25, region_sett.getWidth(), region_sett.getHeight(), region_sett, this.getVertexBufferObjectManager())
			{
			    @Override
			    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			    {
					// Only the down action opens the settings; returning true claims every event
					// on the icon. FLAG_ACTIVITY_NEW_TASK is required because the activity is
					// started from the application context, not from an activity.
					if(pSceneTouchEvent.isActionDown()) {
						Intent settingsActivity = new Intent(Intent.ACTION_MAIN);
						 
						settingsActivity.setClass(getApplicationContext(), WallpaperPreference.class);
						settingsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 
						getApplicationContext().startActivity(settingsActivity);
					}
			        return true;
			    }
			    @Override
			    protected void onManagedUpdate(final float pSecondsElapsed)
			    {
			        super.onManagedUpdate(pSecondsElapsed);
			        // Turns one degree per update, so the spin speed follows the frame rate,
			        // wrapping at 360.
			        setRotation((this.getRotation() + 1) % 360);
			    }			    
			};
			hud.attachChild(sprite_sett);
			hud.registerTouchArea(sprite_sett);
			mCamera.setHUD(hud);

			
			// Starts at the background's full width so flakes cover the whole pannable area.
			if (petalsOnOff) {
				particlepetals = new ParticlePetals(screenWidth, screenHeight, spriteBkg_back.getWidth(), -10, region_leaf, this.getVertexBufferObjectManager(), petals_quantity);
				particlepetals.setZIndex(70);
				mScene.attachChild(particlepetals);
			}
		}
	}
	
	/**
	 * Registers the update handler that applies pending preference changes, then builds the scene;
	 * the handler runs only after the scene exists.
	 */
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {

		// Rebuilds the touch effect and the snowfall on the update thread after preference changes
		mEngine.registerUpdateHandler(new FPSLogger(){
			// Overriding both methods without calling super replaces FPSLogger's logging, so it
			// serves only as a per-frame update hook.
			public void reset(){
			}
			public void onUpdate(final float pSecondsElapsed){

				if (touchDirty) {
					// The flag is cleared before the rebuild, so a change made meanwhile rebuilds
					// again on the next update; it is cleared even when the touch effect is
					// switched off, so the effect stays removed until the next change.
					touchDirty = false;
					if (touchEffect != null) {
						touchEffect.detachSelf();
						touchEffect = null;
					}
					// Reloads the touch texture in the existing atlas, since touchIndex may have
					// changed, then builds the effect with the current colour using the same 0 to
					// 6, else 7, mapping as LoadResources.
					if (touchOnOff) {
						if(touchAtlas != null) {
							touchAtlas.clearTextureAtlasSources();
						}
						if (touchIndex == 0) {
							regionTouchShine = BitmapTextureAtlasTextureRegionFactory.createFromAsset(touchAtlas, LiveWallpaperService.this, "touch1.png", 0, 0);
						} else if (touchIndex == 1) {
							regionTouchShine = BitmapTextureAtlasTextureRegionFactory.createFromAsset(touchAtlas, LiveWallpaperService.this, "touch2.png", 0, 0);
						} else {
							regionTouchShine = BitmapTextureAtlasTextureRegionFactory.createFromAsset(touchAtlas, LiveWallpaperService.this, "touch3.png", 0, 0);
						}
						
						touchAtlas.load();
						if (touchColor == 0) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 0);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else if (touchColor == 1) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 1);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else if (touchColor == 2) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 2);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else if (touchColor == 3) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 3);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else if (touchColor == 4) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 4);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else if (touchColor == 5) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 5);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else if (touchColor == 6) {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 6);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						} else {
							touchEffect = new TouchShine(screenWidth, regionTouchShine, getVertexBufferObjectManager(), 7);
							touchEffect.setZIndex(55);
							mScene.attachChild(touchEffect);
						}
						// Attached last, so the z indexes are applied to keep it below the snowfall.
						mScene.sortChildren();
					}
				}

				
				// Rebuilds the snowfall from scratch so a new leaf texture, count or on/off
				// setting takes effect; the old one is detached first so only one is ever
				// attached.
				if (petalsDirty) {
					petalsDirty = false;
					if (particlepetals != null) {
						particlepetals.detachSelf();
						particlepetals = null;
					}	
					if (petalsOnOff) {
						particlepetals = new ParticlePetals(screenWidth, screenHeight, spriteBkg_back.getWidth(), -10, region_leaf, getVertexBufferObjectManager(), petals_quantity);
						particlepetals.setZIndex(70);
						mScene.attachChild(particlepetals);
					}	
				}

			}
		});
		
		// Created before LoadResources because that method attaches the sprites to it.
		mScene = new Scene();

		LoadResources( false );
		pOnCreateSceneCallback.onCreateSceneFinished(mScene); 
	}

	/**
	 * Rebuilds the sprites only when the size really changes, such as on rotation, since
	 * background width, camera bounds and icon position all come from the screen size; the camera
	 * is re-centered on every call.
	 */
	@Override
	public void onSurfaceChanged( final GLState pGLState, final int pWidth, final int pHeight )
	{
		if (screenWidth != pWidth || screenHeight != pHeight)
		{
			screenWidth = pWidth;
			screenHeight = pHeight;
			
			LoadResources(true);
			LoadResources(false);
		}
		mCamera.setSurfaceSize(0, 0, pWidth, pHeight);
		// setCenter makes the smooth camera glide back to the middle rather than jump.
		mCamera.setCenter(screenWidth / 2, screenHeight / 2);
		hud.setPosition(0, 0);
		
		super.onSurfaceChanged(pGLState, pWidth, pHeight);
    }
	
	/**
	 * Nothing to add here: all entities are attached in onCreateScene.
	 */
	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception 
	{
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	
	/**
	 * Kept in a static field, so the reference is shared across instances of the service.
	 */
	private static SharedPreferences mPrefs = null;

	/**
	 * Both of these are replaced or nulled by the update handler while _onTouch reads them on
	 * another thread, which is why _onTouch copies each into a local first.
	 */
	ParticlePetals particlepetals;
	
	Touch touchEffect;
	private BitmapTextureAtlas spareAtlas14;
	
	/**
	 * Re-reads every setting whatever the key, so passing an empty key still works; each value is
	 * compared with its field and acted on only when it differs.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		int newForeIndex = Integer.parseInt(prefs.getString("forePref", "0"));
		int newTouchColor = Integer.parseInt(prefs.getString("touchcolor", "0"));
		int newTouchIndex = Integer.parseInt(prefs.getString("touchPref", "0"));
		boolean newPetalsOnOff = prefs.getBoolean("weedpref", true);
		boolean newTouchOnOff = prefs.getBoolean("touchonoff", true);
		int newPetalQuantity = Integer.parseInt(prefs.getString("weedquantity", "1"));
		int newLeafType = Integer.parseInt(prefs.getString("leaftype", "0"));

		// A new leaf image is loaded into the existing leaf atlas at once, but the snowfall using
		// it is rebuilt later by the update handler through petalsDirty.
		if (leafType != newLeafType) {
			leafType = newLeafType;
			
			if(leafAtlas != null) {
				leafAtlas.clearTextureAtlasSources();
			}
			
			if (leafType == 0) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, LiveWallpaperService.this, "snow.png", 0, 0);
			} else if (leafType == 1) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, LiveWallpaperService.this, "snow_1.png", 0, 0);
			} else if (leafType == 2) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, LiveWallpaperService.this, "snow_2.png", 0, 0);
			} else if (leafType == 3) {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, LiveWallpaperService.this, "snow_3.png", 0, 0);
			} else {
				region_leaf = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leafAtlas, LiveWallpaperService.this, "snow_4.png", 0, 0);
			}

			leafAtlas.load();
			
			petalsDirty = true;
		}
		
		// Touch switch, image and colour changes only raise touchDirty; the texture reload and
		// rebuild happen in the update handler.
		if (touchOnOff != newTouchOnOff) {
			touchOnOff = newTouchOnOff;
			touchDirty = true;
		}
		
		// The background image is reloaded into its existing atlas here; no flag is set, so the
		// background sprite is not rebuilt.
		if (foreIndex != newForeIndex) {
			foreIndex = newForeIndex;
			if(bkgAtlas != null){
				bkgAtlas.clearTextureAtlasSources();
			}
			
			if (foreIndex == 0) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background13.jpg", 0, 0);
			} else if (foreIndex == 1) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background14.jpg", 0, 0);
			} else if (foreIndex == 2) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background15.jpg", 0, 0);
			} else if (foreIndex == 3) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background16.jpg", 0, 0);
			} else if (foreIndex == 4) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background17.jpg", 0, 0);
			} else if (foreIndex == 5) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background18.jpg", 0, 0);
			} else if (foreIndex == 6) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background19.jpg", 0, 0);
			} else if (foreIndex == 7) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background20.jpg", 0, 0);
			} else if (foreIndex == 8) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background21.jpg", 0, 0);
			} else if (foreIndex == 9) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background22.jpg", 0, 0);
			} else if (foreIndex == 10) {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background23.jpg", 0, 0);
			} else {
				regionBkg_back = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bkgAtlas, this, "christmas-tree-wallpapers-background24.jpg", 0, 0);
			} 
			bkgAtlas.load();
		}

		if (touchIndex != newTouchIndex) {
			touchIndex = newTouchIndex;
			touchDirty = true;
		}

		if (touchColor != newTouchColor) {
			touchColor = newTouchColor;
			touchDirty = true;
		}

		// Switching the snowfall on or off and changing its count both go through petalsDirty,
		// just as a leaf change does.
		if (petalsOnOff != newPetalsOnOff) {
			petalsOnOff = newPetalsOnOff;
			petalsDirty = true;
		}
		
		if (petals_quantity != newPetalQuantity) {
			petals_quantity = newPetalQuantity;
			petalsDirty = true;
		}
	}
}
