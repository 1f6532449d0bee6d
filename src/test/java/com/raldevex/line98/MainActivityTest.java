/*
 * Drives the menu screen through Robolectric: each test commits values to the preferences the menu
 * reads, builds a new MainActivity, clicks a view and then checks the preferences, the state of
 * the music player and the intent that the click started. Host.player gives the MediaPlayer a
 * PlayMp3 last started, so a released player reads END and a player never started reads null. The
 * report and rate tests turn on activity checking, so an intent that no activity handles fails and
 * the menu has to take its fallback.
 */
package com.raldevex.line98;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Must run before any activity is built, because setup() starts the menu's music and the
		// shadow player needs the media info that Host supplies.
		Host.setUp();
		// Same file and the same keys (game, score, sound) that the menu reads when it starts, so
		// anything committed here before start() decides what it shows.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
	}

	/**
	 * setup() runs create, start and resume, so the menu is visible and its music has started;
	 * each call builds a new instance that reads the preferences again.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private State music(MainActivity menu) {
		return shadowOf(Host.player(menu.playMp3)).getState();
	}

	@Test
	public void startShowsMenuAndLoopsMainTrack() {
		MainActivity menu = start();
		// No Continue label appears because nothing is saved yet; describe walks the views in
		// layout order, so the icons follow the buttons.
		assertEquals("[New game] [Scores] [Help] [Exit] (ic_report) (ic_rateapp_64) (soundoff)",
				Host.describe(menu.getWindow().getDecorView()).trim());
		MediaPlayer player = Host.player(menu.playMp3);
		assertEquals(Uri.parse("android.resource://com.raldevex.line98/" + R.raw.main), shadowOf(player).getSourceUri());
		assertEquals(State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
	}

	@Test
	public void continueShowsOnlyWithSavedGame() {
		// A saved game is three preview digits plus 81 cell digits, 84 characters in all; the
		// empty string that New game leaves must hide the button.
		prefs.edit().putString("game", "123" + "0".repeat(81)).commit();
		assertEquals(View.VISIBLE, start().findViewById(R.id.continue_button).getVisibility());
		prefs.edit().putString("game", "").commit();
		assertEquals(View.GONE, start().findViewById(R.id.continue_button).getVisibility());
	}

	@Test
	public void soundSwitchFlipsPrefIconMusicAndGameExtra() {
		MainActivity menu = start();
		// The first click turns sound off: the preference becomes 0, the icon becomes soundon and
		// the menu's player is released (END).
		menu.findViewById(R.id.lm_off_music).performClick();
		assertEquals(0, prefs.getInt("sound", -1));
		assertEquals(R.drawable.soundon, Host.image(menu.findViewById(R.id.lm_off_music)));
		assertEquals(State.END, music(menu));
		menu.findViewById(R.id.new_button).performClick();
		// The choice also reaches the game screen as the sound extra.
		assertEquals(0, shadowOf(menu).getNextStartedActivity().getIntExtra("sound", -1));

		menu.findViewById(R.id.lm_off_music).performClick();
		assertEquals(1, prefs.getInt("sound", -1));
		assertEquals(R.drawable.soundoff, Host.image(menu.findViewById(R.id.lm_off_music)));
		assertEquals(State.STARTED, music(menu));
		// A later start keeps the switch off: no music, and the icon that turns it back on.
		menu.findViewById(R.id.lm_off_music).performClick();
		MainActivity again = start();
		assertNull(Host.player(again.playMp3));
		assertEquals(R.drawable.soundon, Host.image(again.findViewById(R.id.lm_off_music)));
	}

	@Test
	public void newGameClearsSaveAndOpensGame() {
		prefs.edit().putString("game", "123" + "1".repeat(81)).putInt("score", 40).commit();
		MainActivity menu = start();
		menu.findViewById(R.id.new_button).performClick();
		// New game keeps the key and sets it to the empty string, which is what hides Continue on
		// a later start.
		assertEquals("", prefs.getString("game", null));
		assertEquals(0, prefs.getInt("score", -1));
		assertEquals(State.END, music(menu));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PlayGameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("", intent.getStringExtra("game"));
		assertEquals(0, intent.getIntExtra("score", -1));
		// This test stored no sound key, so the extra of 1 shows that sound defaults to on.
		assertEquals(1, intent.getIntExtra("sound", -1));
	}

	@Test
	public void continueOpensGameOnSavedBoardAndScore() {
		String saved = "456" + "1".repeat(5) + "0".repeat(76);
		prefs.edit().putString("game", saved).putInt("score", 30).commit();
		MainActivity menu = start();
		menu.findViewById(R.id.continue_button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PlayGameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(saved, intent.getStringExtra("game"));
		assertEquals(30, intent.getIntExtra("score", -1));
	}

	@Test
	public void reportMailsGmailWithDeviceSubject() {
		MainActivity menu = start();
		menu.findViewById(R.id.lm_report).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// With activity checking off, Robolectric starts any intent, so the Gmail compose
		// component counts as found.
		assertEquals("com.google.android.gm.ComposeActivityGmail", intent.getComponent().getClassName());
		String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		assertTrue(subject, subject.startsWith("Studio (Line98): [" + Build.MODEL + ": " + Build.VERSION.RELEASE + "] "));
	}

	@Test
	public void reportFallsBackToSendWhenGmailIsMissing() {
		// With checking on, starting an intent that resolves to no activity throws, so the Gmail
		// intent fails and the menu must fall back to a plain send.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.mail.gm";
		mail.activityInfo.name = "org.mail.Compose";
		// The bare send intent is registered so that the handler can be found; the explicit copy
		// naming org.mail.Compose is registered so that starting it passes the check.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(send).setClassName("org.mail.gm", "org.mail.Compose"), mail);
		MainActivity menu = start();
		menu.findViewById(R.id.lm_report).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("org.mail.Compose", intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Studio (Line98): ["));
	}

	@Test
	public void rateOpensMarketElseWebStore() {
		MainActivity menu = start();
		menu.findViewById(R.id.lm_rate).performClick();
		assertEquals(Uri.parse("market://details?id=com.raldevex.line98"), shadowOf(menu).getNextStartedActivity().getData());

		// From here on only a browser for the web link is registered, so the market intent fails
		// and the menu must open the same details id over http.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.raldevex.line98");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.browser";
		browser.activityInfo.name = "org.browser.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		menu.findViewById(R.id.lm_rate).performClick();
		assertEquals(web, shadowOf(menu).getNextStartedActivity().getData());
	}

	@Test
	public void exitAndBackStopMusicAndFinish() {
		MainActivity menu = start();
		menu.findViewById(R.id.exit_button).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(State.END, music(menu));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Checked before the back press, to show that finishing comes from onBackPressed and not
		// from setup.
		assertFalse(controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		assertEquals(State.END, music(controller.get()));
	}
}
