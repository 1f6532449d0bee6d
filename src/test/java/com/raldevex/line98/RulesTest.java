/*
 * Tests three parts apart from any screen: the grid search in Engine, the best saved player that
 * PlayerDAO picks, and the track length that PlayMp3 reads from media metadata.
 */
package com.raldevex.line98;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.raldevex.line98.database.Player;
import com.raldevex.line98.database.PlayerDAO;
import com.raldevex.line98.util.Engine;
import com.raldevex.line98.util.Node;
import com.raldevex.line98.util.PlayMp3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The path search that moves take, the best player that the game screen shows, and track lengths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void searchFindsShortestFreePathOrNone() {
		// A wall down column 4 with one gap at row 8; the ball stands at (0,0).
		int[][] grid = new int[9][9];
		// Cells holding 3 act as the wall; the path may step only on cells holding 0.
		for (int i = 0; i < 8; i++) {
			grid[i][4] = 3;
		}
		grid[0][0] = 1;
		Engine engine = new Engine();
		engine.setData(grid, 9, 9, new Node(0, 0), new Node(0, 8));
		assertEquals(Engine.SUCCESS, engine.Search());
		List<Node> path = engine.getPath();
		assertTrue(path.get(0).isSameCell(new Node(0, 0)));
		assertTrue(path.get(path.size() - 1).isSameCell(new Node(0, 8)));
		// The shortest route must go through the gap at (8,4): 12 steps from (0,0) to it and 12
		// more up to (0,8), so 24 steps and 25 nodes counting both ends.
		assertEquals(8 + 8 + 8 + 1, path.size());
		for (int k = 1; k < path.size(); k++) {
			Node a = path.get(k - 1), b = path.get(k);
			assertEquals(1, Math.abs(a.getI() - b.getI()) + Math.abs(a.getJ() - b.getJ()));
			// Checked from k = 1 because the start cell holds the moving ball; every later cell,
			// the target included, must be empty.
			assertEquals(0, grid[b.getI()][b.getJ()]);
		}

		// The same engine, the gap closed: no path.
		grid[8][4] = 3;
		engine.setData(grid, 9, 9, new Node(0, 0), new Node(0, 8));
		assertEquals(Engine.NOT_FOUND, engine.Search());
		assertNull(engine.getPath());
		// New ends on the same grid: (8,0) lies down column 0, which the last search went through.
		engine.setInput(new Node(0, 0), new Node(8, 0));
		assertEquals(Engine.SUCCESS, engine.Search());
		assertEquals(9, engine.getPath().size());
	}

	@Test
	public void durationCountsWholeSeconds() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context,
				Uri.parse("android.resource://com.raldevex.line98/" + R.raw.game)), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
		// 125000 ms of metadata gives 125, so the length is counted in seconds.
		assertEquals(125, new PlayMp3(context, R.raw.game).getDuration());
	}

	@Test
	public void bestPlayerIsHighestScoreOrNone() {
		// With no rows yet, the best player is null and not an empty Player.
		assertNull(new PlayerDAO(RuntimeEnvironment.getApplication()).getBestPlayer());
		new PlayerDAO(RuntimeEnvironment.getApplication()).createPlayer(new Player("Ann", "Hue", 30));
		new PlayerDAO(RuntimeEnvironment.getApplication()).createPlayer(new Player("Bob", "", 50));
		new PlayerDAO(RuntimeEnvironment.getApplication()).createPlayer(new Player("Cam", "Hoi An", 40));
		Player best = new PlayerDAO(RuntimeEnvironment.getApplication()).getBestPlayer();
		assertEquals("Bob", best.getName());
		// An empty home comes back as the empty string, not null.
		assertEquals("", best.getAddress());
		assertEquals(50, best.getScore());
	}
}
