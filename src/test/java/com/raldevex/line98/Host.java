package com.raldevex.line98;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.raldevex.line98.util.PlayMp3;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host set-up for running the app under Robolectric: its MediaPlayer gets media info for every
 * data source (a 100 ms track), as a device's player would read it from the raw files.
 */
public final class Host {

	private Host() {
	}

	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** A field that the app keeps to itself. */
	public static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The player that a PlayMp3 last started, or null before it started one. */
	public static MediaPlayer player(PlayMp3 mp3) {
		return (MediaPlayer) field(mp3, "mPlayer");
	}

	/** The drawable resource that an ImageView shows. */
	public static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** Starts the menu, taps one of its buttons and starts the screen that the tap asks for. */
	public static <T extends Activity> ActivityController<T> startFromMenu(int button, Class<T> screen) {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	public static <T extends Activity> T openFromMenu(int button, Class<T> screen) {
		return startFromMenu(button, screen).get();
	}

	/** The home key and the way back: the music stops while the screen is away and loops again on return. */
	public static void assertMusicPausesAway(ActivityController<? extends Activity> screen, PlayMp3 music) {
		screen.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(music)).getState());
		screen.restart().resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(music)).getState());
		assertTrue(player(music).isLooping());
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(music)).getState());
	}

	/** What a user sees on a screen: the words of its visible buttons and the names of its icons. */
	public static String describe(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof Button) {
			return "[" + ((Button) view).getText() + "] ";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return "(" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(image(view)) + ") ";
		}
		String seen = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				seen += describe(((ViewGroup) view).getChildAt(i));
			}
		}
		return seen;
	}
}
