/*
 * Opens the scores and help screens through the menu's buttons, with Host.startFromMenu, so each
 * screen gets the intent the menu built. Both screens loop the game track. Each test checks that
 * leaving by the screen's own button or by back finishes the screen and releases its player, and
 * then assertMusicPausesAway covers the home-key round trip on a new instance.
 */
package com.raldevex.line98;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevex.line98.database.Player;
import com.raldevex.line98.database.PlayerDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scores and help screens, opened from the menu's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	private String row(ListView list, int position, int id) {
		// Asks the adapter for the row at that position with no view to reuse and reads one text
		// field of it.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void assertGameTrackLoops(MediaPlayer player) {
		assertEquals(Uri.parse("android.resource://com.raldevex.line98/" + R.raw.game), shadowOf(player).getSourceUri());
		assertEquals(State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
	}

	@Test
	public void scoresListTenBestHighestFirst() {
		// Eleven players with scores 10 to 110, one more than the list shows.
		for (int score = 10; score <= 110; score += 10) {
			new PlayerDAO(RuntimeEnvironment.getApplication()).createPlayer(new Player("P" + score, "Home" + score, score));
		}
		ViewPlayer scores = Host.openFromMenu(R.id.scores, ViewPlayer.class);
		assertGameTrackLoops(Host.player(scores.playmp3));
		ListView list = (ListView) scores.findViewById(R.id.listplayer);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("P110", row(list, 0, R.id.is_name));
		assertEquals("Home110", row(list, 0, R.id.is_home));
		assertEquals("110", row(list, 0, R.id.is_score));
		// Row 9 holds 20: the list runs highest first and leaves out the lowest score, 10.
		assertEquals("20", row(list, 9, R.id.is_score));
		// The No player message stays hidden once any player exists.
		assertEquals(View.GONE, scores.findViewById(R.id.lvs_state).getVisibility());
		scores.findViewById(R.id.but_view_ok).performClick();
		assertTrue(scores.isFinishing());
		assertEquals(State.END, shadowOf(Host.player(scores.playmp3)).getState());
	}

	@Test
	public void scoresWithoutPlayersSayNoPlayerAndBackCloses() {
		ViewPlayer scores = Host.openFromMenu(R.id.scores, ViewPlayer.class);
		TextView state = (TextView) scores.findViewById(R.id.lvs_state);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals("No player", state.getText().toString());
		scores.onBackPressed();
		assertTrue(scores.isFinishing());
		assertEquals(State.END, shadowOf(Host.player(scores.playmp3)).getState());

		// A new instance, since the first one has finished.
		ActivityController<ViewPlayer> again = Host.startFromMenu(R.id.scores, ViewPlayer.class);
		Host.assertMusicPausesAway(again, again.get().playmp3);
	}

	@Test
	public void helpShowsRulesWhileGameTrackLoops() {
		Help help = Host.openFromMenu(R.id.help_button, Help.class);
		String rules = ((TextView) help.findViewById(R.id.lh_text)).getText().toString();
		// The text must equal the about_label string; the contains check ties that string to the
		// rules.
		assertEquals(help.getString(R.string.about_label), rules);
		assertTrue(rules.contains("Five balls of one colour"));
		assertGameTrackLoops(Host.player(help.playmp3));
		help.findViewById(R.id.lh_back).performClick();
		assertTrue(help.isFinishing());
		assertEquals(State.END, shadowOf(Host.player(help.playmp3)).getState());

		// A second instance, to check the system back key as well as lh_back.
		help = Host.openFromMenu(R.id.help_button, Help.class);
		help.onBackPressed();
		assertTrue(help.isFinishing());
		assertEquals(State.END, shadowOf(Host.player(help.playmp3)).getState());

		ActivityController<Help> again = Host.startFromMenu(R.id.help_button, Help.class);
		Host.assertMusicPausesAway(again, again.get().playmp3);
	}
}
