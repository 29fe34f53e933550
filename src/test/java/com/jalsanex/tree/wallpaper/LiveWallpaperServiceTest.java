/*
 * Each test writes its settings to the wallpaper's shared preferences, creates the service through
 * Robolectric and makes the host's lifecycle calls. It then advances time by idling the main
 * looper, where the engine runs a frame about every 33 ms. Touches go in as MotionEvents, and the
 * asserts read the service's fields and the image names the atlases recorded.
 */
package com.jalsanex.tree.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Drives the wallpaper as Android's wallpaper host does, on a 480x720 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h720dp")
public class LiveWallpaperServiceTest
{
	private LiveWallpaperService service;
	private WallpaperService.Engine engine;

	/**
	 * settings are key and value pairs, all stored as strings, and an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void start(String... settings) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < settings.length; i += 2) {
			editor.putString(settings[i], settings[i + 1]);
		}
		// They are committed before the service exists, so they are in place when it first reads
		// them.
		editor.commit();
		service = Robolectric.setupService(LiveWallpaperService.class);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// This builds the engine and scene, and visibility must come after it because frames are
		// only scheduled once the engine exists.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 720);
		engine.onVisibilityChanged(true);
	}

	private static SharedPreferences prefs() {
		// Must match the name the service and the settings screen use, written out here as a
		// literal.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.jalsanex.tree.wallpaper", Context.MODE_PRIVATE);
	}

	private static void run(long millis) {
		// Advances the clock and runs what falls due, so 100 ms holds about three frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private SmoothCamera camera() {
		return service.getEngine().getCamera();
	}

	@Test
	public void wallpaperStartsWithChosenBackgroundAndTurningIcon() {
		start("forePref", "2");
		assertSame(service.getEngine().getScene(), service.spriteBkg_back.getParent());
		assertEquals(Arrays.asList("christmas-tree-wallpapers-background15.jpg"), service.spriteBkg_back.getTextureRegion().getTexture().getSources());
		assertSame(service.hud, service.sprite_sett.getParent());
		run(100);
		float rotation = service.sprite_sett.getRotation();
		run(100);
		assertNotEquals(rotation, service.sprite_sett.getRotation(), 0);
	}

	@Test
	public void newSurfaceSizeRebuildsSceneAndRecentresCamera() {
		start();
		Sprite oldBackground = service.spriteBkg_back;
		// A new size detaches the old background and builds a 600x400 one.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 600, 400);
		assertNull(oldBackground.getParent());
		assertEquals(600, service.spriteBkg_back.getWidth(), 0);
		assertEquals(400, service.spriteBkg_back.getHeight(), 0);
		// Two seconds lets the smooth camera reach its new centre.
		run(2000);
		assertEquals(300, camera().getCenterX(), 0.01);
		assertEquals(200, camera().getCenterY(), 0.01);
	}

	@Test
	public void tapLeavesShineOfSetColourThatFades() {
		start("touchcolor", "3");
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		Entity shine = service.touchEffect.getChildByIndex(0);
		// Arrays.equals is used because getColor gives a float array here.
		assertTrue(Arrays.equals(TouchShine.COLORS[3], shine.getColor()));
		// The left edge plus half the width puts the shine's centre on the touch.
		assertEquals(100, shine.getX() + ((Sprite) shine).getWidth() / 2, 0.01);
		run(3000);
		assertEquals(0, service.touchEffect.getChildCount());
	}

	@Test
	public void touchColourOutsideZeroToSixGivesSeven() {
		start("touchcolor", "12");
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		assertTrue(Arrays.equals(TouchShine.COLORS[7], service.touchEffect.getChildByIndex(0).getColor()));
	}

	@Test
	public void snowFallsComesBackAtTopAndFollowsQuantity() {
		start("weedquantity", "2");
		assertEquals(2 * ParticlePetals.FLAKES_PER_QUANTITY, service.particlepetals.getChildCount());
		Entity flake = service.particlepetals.getChildByIndex(0);
		flake.setPosition(flake.getX(), 100);
		run(500);
		assertTrue(flake.getY() > 100);
		flake.setPosition(flake.getX(), 721);
		// After run(500) the last frame fell 5 ms back and the next is 28 ms away, so 40 ms holds
		// only the reset frame. That leaves the flake at startY, which this test expects to be
		// -10.
		run(40);
		assertEquals(-10, flake.getY(), 0);
	}

	@Test
	public void touchPushesNearFlakesAway() {
		start();
		Entity flake = service.particlepetals.getChildByIndex(0);
		flake.setPosition(200, 500);
		touch(MotionEvent.ACTION_DOWN, 210, 500);
		// pushRadius is 80 on a 480-wide screen, so the flake 10 px left of the touch goes to x
		// 130, and 79 leaves room for float rounding.
		assertTrue(210 - flake.getX() >= 79);
	}

	@Test
	public void swipePansCameraUntilTheBackgroundsEdge() {
		start();
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		touch(MotionEvent.ACTION_MOVE, 295, 400);
		run(3000);
		// A 5 px move leaves the centre at its starting 240.
		assertEquals(240, camera().getCenterX(), 0);
		touch(MotionEvent.ACTION_MOVE, 235, 400);
		run(3000);
		// The next 60 px move shifts the centre by 120.
		assertEquals(360, camera().getCenterX(), 0.01);
		for (int x = 175; x > 0; x -= 60) {
			touch(MotionEvent.ACTION_MOVE, x, 400);
			run(3000);
		}
		// Three more moves would reach 720, but the centre stops at 660, where a 480-wide view
		// meets the right edge of bounds 900 wide.
		assertEquals(900 - 240, camera().getCenterX(), 0.01);
	}

	@Test
	public void tapOnIconOpensSettings() {
		start();
		touch(MotionEvent.ACTION_DOWN, 300, 500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		touch(MotionEvent.ACTION_DOWN, 40, 60);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WallpaperPreference.class.getName(), intent.getComponent().getClassName());
		// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void settingsChangeTheRunningWallpaper() {
		start();
		prefs().edit().putString("forePref", "5").putString("leaftype", "2").commit();
		// The background is checked before any frame runs and the flake texture only after one, so
		// the two changes take effect at different times.
		assertEquals(Arrays.asList("christmas-tree-wallpapers-background18.jpg"), service.spriteBkg_back.getTextureRegion().getTexture().getSources());
		run(40);
		Sprite flake = (Sprite) service.particlepetals.getChildByIndex(0);
		assertEquals(Arrays.asList("snow_2.png"), flake.getTextureRegion().getTexture().getSources());
		prefs().edit().putBoolean("touchonoff", false).putBoolean("weedpref", false).commit();
		run(40);
		assertNull(service.touchEffect);
		assertNull(service.particlepetals);
	}
}
