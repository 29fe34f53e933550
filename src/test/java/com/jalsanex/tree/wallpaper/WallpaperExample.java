/*
 * Makes the host's calls in order: surface, size, visibility, a tap, a swipe and a tap on the
 * settings icon. After each step it prints the background, camera, effects, icon and started
 * activity. It then opens the settings screen from the started intent and prints its title and row
 * count. show() reads both effects and flake 0, so it needs both effects on and at least one
 * flake.
 */
package com.jalsanex.tree.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: does the wallpaper host's part on a 480x720 screen and prints what the wallpaper
 * shows after each step. Run it with: mvn -q test -Dtest=WallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp")
public class WallpaperExample
{
	private LiveWallpaperService service;
	private WallpaperService.Engine engine;
	/**
	 * Stays "none" until the tap on the icon is checked.
	 */
	private String activity = "none";

	@Test
	public void run() {
		service = Robolectric.setupService(LiveWallpaperService.class);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Printed before any surface size has been given.
		show("surface created");
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 720);
		engine.onVisibilityChanged(true);
		frames(1000);
		show("480x720 surface, visible, 1 s of frames");
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(MotionEvent.ACTION_UP, 200, 400);
		show("tap at 200,400");
		frames(2000);
		show("2 s later");
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		touch(MotionEvent.ACTION_MOVE, 240, 400);
		touch(MotionEvent.ACTION_UP, 240, 400);
		frames(2000);
		show("swipe left by 60 px, 2 s later");
		touch(MotionEvent.ACTION_DOWN, 40, 60);
		touch(MotionEvent.ACTION_UP, 40, 60);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null intent means the tap missed the icon.
		activity = intent == null ? "none" : intent.getComponent().getShortClassName();
		show("tap on the settings icon");
		// Builds the settings activity from the very intent that the tap started.
		Activity settings = Robolectric.buildActivity(WallpaperPreference.class, intent).setup().get();
		frames(100);
		System.out.println("started " + settings.getTitle() + ": " + ((WallpaperPreference) settings).getListView().getCount() + " settings listed");
	}

	private void frames(long millis) {
		// Advances the main looper's clock and runs the frames that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private void show(String step) {
		System.out.println(step + ": background " + service.spriteBkg_back.getTextureRegion().getTexture().getSources()
				+ ", camera centre " + service.getEngine().getCamera().getCenterX() + "," + service.getEngine().getCamera().getCenterY()
				+ ", touch shines " + service.touchEffect.getChildCount()
				+ ", snowflakes " + service.particlepetals.getChildCount()
				+ " (first at " + Math.round(service.particlepetals.getChildByIndex(0).getX()) + "," + Math.round(service.particlepetals.getChildByIndex(0).getY()) + ")"
				+ ", settings icon at " + service.sprite_sett.getRotation() + " degrees"
				+ ", activity started " + activity);
	}
}
