/*
 * Plays the game screen through real touch events: open commits a save to the preferences, starts
 * the game from the menu and takes its ScreenView, and press and tap send ACTION_UP events at cell
 * centres, then wait for the walk on the background thread and for what it posts. The board is
 * read straight from the view's fields: A for the cells, ball_color for the three previews,
 * get_random for the free-cell pool and point5 for the last line found. Most tests then check the
 * pool against the empty cells, the preview images and the score and save in the preferences.
 */
package com.raldevex.line98.graphic;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevex.line98.Host;
import com.raldevex.line98.PlayGameActivity;
import com.raldevex.line98.R;
import com.raldevex.line98.database.Player;
import com.raldevex.line98.database.PlayerDAO;
import com.raldevex.line98.util.PlayMp3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as the menu opens it: New game, or Continue on a board saved in the format
 * that saveGame writes, so that each test starts from a board it chose.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

	private SharedPreferences prefs;
	/**
	 * Kept for the tests that drive the lifecycle through assertMusicPausesAway.
	 */
	private ActivityController<PlayGameActivity> controller;
	private PlayGameActivity game;
	private ScreenView view;

	@Before
	public void setUp() {
		Host.setUp();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
	}

	/** Opens the game from the menu: Continue on the given board, or New game when board is null. */
	private void open(int[][] board, String previews, int score, int sound) {
		// A null board takes the New game button, which clears any save, so previews and score are
		// then ignored.
		if (board != null) {
			prefs.edit().putString("game", save(previews, board)).putInt("score", score).commit();
		}
		// Always written, so each test fixes whether the sound players get made.
		prefs.edit().putInt("sound", sound).commit();
		controller = Host.startFromMenu(board != null ? R.id.continue_button : R.id.new_button, PlayGameActivity.class);
		game = controller.get();
		view = (ScreenView) ((LinearLayout) game.findViewById(R.id.lp_screenview)).getChildAt(0);
	}

	private static String save(String previews, int[][] board) {
		// Three preview digits, then the 81 cells row by row, one digit each: previews 234 with a
		// 1 at (0,0) give 234, then 1, then 80 zeros.
		StringBuilder s = new StringBuilder(previews);
		for (int[] row : board) {
			for (int cell : row) {
				s.append(cell);
			}
		}
		return s.toString();
	}

	/** A full board with no two equal neighbours in any direction. */
	private static int[][] full() {
		int[][] b = new int[9][9];
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// The colour steps by 2 along a row, 1 down a column, 3 on one diagonal and 6 on
				// the other, none a multiple of 7, so neighbours always differ: (0,0)=1, (0,1)=3,
				// (1,0)=2, (1,1)=4.
				b[i][j] = (i + 2 * j) % 7 + 1;
			}
		}
		return b;
	}

	/** Four balls of colour 2 at the left of row 3. */
	private static int[][] rowOfFour() {
		int[][] b = new int[9][9];
		for (int j = 0; j < 4; j++) {
			b[3][j] = 2;
		}
		return b;
	}

	/** A tap on cell (row, col). */
	private void press(int row, int col) {
		long now = SystemClock.uptimeMillis();
		// The point is the cell's centre, so with 35 px cells (2,3) is hit at x = 3 * 35 + 17 =
		// 122, y = 2 * 35 + 17 = 87.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				col * view.xRect + view.xRect / 2, row * view.xRect + view.xRect / 2, 0));
	}

	/** A tap on cell (row, col), then the walk on the background thread and its redraws. */
	private void tap(int row, int col) throws InterruptedException {
		press(row, col);
		// A tap that starts no walk may leave background null; otherwise the walk thread is joined
		// so that it has ended.
		if (view.background != null) {
			view.background.join();
		}
		// Runs what the walk posted to the main thread, such as redraws and text updates, so that
		// the checks see the final state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void move(int fromRow, int fromCol, int toRow, int toCol) throws InterruptedException {
		tap(fromRow, fromCol);
		tap(toRow, toCol);
	}

	private int[][] board() {
		int[][] copy = new int[9][];
		for (int i = 0; i < 9; i++) {
			copy[i] = view.A[i].clone();
		}
		return copy;
	}

	/** The free-cell pool must name each empty cell once. */
	private void assertPoolMatchesBoard() {
		List<Integer> empty = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (view.A[i][j] == 0) {
					empty.add(view.getIndex(i, j));
				}
			}
		}
		// The empty indices are collected row by row and compared with the sorted pool, so the
		// pool may hold no duplicate and no filled cell, and getIndex must grow in that order.
		int[] pool = view.get_random.clone();
		Arrays.sort(pool);
		assertEquals(empty.toString(), Arrays.toString(pool));
	}

	private void assertPreviewsShown() {
		assertEquals(view.getResID(view.ball_color[0]), Host.image(game.findViewById(R.id.lp_img1)));
		assertEquals(view.getResID(view.ball_color[1]), Host.image(game.findViewById(R.id.lp_img2)));
		assertEquals(view.getResID(view.ball_color[2]), Host.image(game.findViewById(R.id.lp_img3)));
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void freshBoardHasThreeBallsPreviewsAndBestScore() {
		new PlayerDAO(RuntimeEnvironment.getApplication()).createPlayer(new Player("Ann", "Hue", 30));
		open(null, null, 0, 1);
		int balls = 0;
		for (int[] row : view.A) {
			for (int cell : row) {
				assertTrue(cell >= 0 && cell <= 7);
				balls += cell > 0 ? 1 : 0;
			}
		}
		assertEquals(3, balls);
		assertPoolMatchesBoard();
		for (int colour : view.ball_color) {
			assertTrue(colour >= 1 && colour <= 7);
		}
		assertPreviewsShown();
		// The one player saved before opening sets the best score shown.
		assertEquals("Best score: 30", text(R.id.best));
		assertEquals("Score: 0", text(R.id.score));
	}

	@Test
	public void moveWalksPathThenDropsPreviewBalls() throws InterruptedException {
		int[][] start = new int[9][9];
		start[0][0] = 1;
		open(start, "234", 0, 0);
		tap(0, 0);
		// The selected ball is drawn small inside its 35 px cell.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
		view.onDraw(canvas);
		// The selected ball is 19 px and centred in its 35 px cell: (35 - 19) / 2 = 8 on each
		// axis.
		assertTrue(shadowOf(canvas).getDescription().contains("drawable/blueball at (8,8) with height=19 and width=19"));
		tap(2, 3);
		// The ball left (0,0), where a dropped ball may land: no other cell holds colour 1.
		assertEquals(1, view.A[2][3]);
		List<Integer> dropped = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (view.A[i][j] != 0 && !(i == 2 && j == 3)) {
					dropped.add(view.A[i][j]);
				}
			}
		}
		// Read row by row, the balls other than the moved one must be exactly the previews 2, 3,
		// 4: the move made no line, so all three dropped.
		assertEquals(Arrays.asList(2, 3, 4), dropped);
		assertPoolMatchesBoard();
		assertPreviewsShown();
	}

	@Test
	public void walledOffTargetLeavesBoardAsItWas() throws InterruptedException {
		int[][] start = new int[9][9];
		start[0][0] = 1;
		start[0][1] = 2;
		start[1][0] = 3;
		open(start, "234", 0, 0);
		move(0, 0, 5, 5);
		assertArrayEquals(start, board());
		// With no path, no walk thread was started and no ball was dropped.
		assertNull(view.background);
		assertPoolMatchesBoard();
		// 320 px hold 9 cells of 35 px: a tap in the 5 px right of them is off the board.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9 * view.xRect + 2, 10, 0));
		assertArrayEquals(start, board());
	}

	@Test
	public void touchesAndUndoWaitForTheWalk() throws InterruptedException {
		int[][] start = new int[9][9];
		start[0][0] = 1;
		start[8][8] = 5;
		open(start, "234", 0, 0);
		tap(0, 0);
		press(0, 8);
		// The ball walks 8 cells, 150 ms each: this move and this undo come during the walk.
		press(8, 8);
		press(8, 0);
		game.findViewById(R.id.undo).performClick();
		view.background.join();
		shadowOf(Looper.getMainLooper()).idle();
		// Had the touches during the walk counted, the ball at (8,8) would have moved to (8,0); it
		// is still there.
		assertEquals(1, view.A[0][8]);
		assertEquals(5, view.A[8][8]);
		assertPoolMatchesBoard();
		// The undo clicked during the walk did nothing, so this one still takes back the move and
		// the three balls dropped after it.
		view.undoBall();
		assertArrayEquals(start, board());
		assertPoolMatchesBoard();
	}

	@Test
	public void lineOfFiveByMovedBallScoresAndDropsNothing() throws InterruptedException {
		int[][] start = rowOfFour();
		start[5][4] = 2;
		open(start, "234", 0, 0);
		move(5, 4, 3, 4);
		// The line is cleared and nothing drops after a scoring move, so the board is left empty;
		// five balls score 10.
		assertArrayEquals(new int[9][9], board());
		assertEquals(10, view.getScore());
		assertEquals("Score: 10", text(R.id.score));
		assertPoolMatchesBoard();
	}

	/** Row 8 holds 7 7 7 _ _; the ball at (7,3) moves to (8,3) and a dropped 7 lands on (8,4). */
	private int[][] dropLineBoard() {
		int[][] start = full();
		start[8][0] = start[8][1] = start[8][2] = 7;
		start[7][3] = 7;
		// After the move the only free cells are (0,0), (7,3) and (8,4), so all three previews 1,
		// 2, 7 must land, and the 7 completes row 8.
		start[8][3] = start[8][4] = start[0][0] = 0;
		return start;
	}

	@Test
	public void lineMadeByDroppedBallsScores() throws InterruptedException {
		open(dropLineBoard(), "127", 0, 0);
		move(7, 3, 8, 3);
		for (int j = 0; j < 5; j++) {
			// Row 8 is cleared from column 0 to 4, including (8,3) where the moved ball stopped.
			assertEquals(0, view.A[8][j]);
		}
		assertEquals(1, view.A[0][0]);
		assertEquals(2, view.A[7][3]);
		assertEquals("Score: 10", text(R.id.score));
		assertPoolMatchesBoard();
	}

	@Test
	public void checkScoreFindsEveryLineOfFiveAndNothingElse() {
		open(new int[9][9], "123", 0, 0);
		// Right, down, down-right and down-left; a start is skipped when the fifth cell would
		// leave the board, which leaves 45 + 45 + 25 + 25 = 140 lines to try.
		int[][] directions = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
		for (int[] d : directions) {
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					int endI = i + 4 * d[0], endJ = j + 4 * d[1];
					if (endI > 8 || endJ < 0 || endJ > 8) {
						continue;
					}
					int[][] b = new int[9][9];
					List<String> line = new ArrayList<String>();
					for (int k = 0; k < 5; k++) {
						b[i + k * d[0]][j + k * d[1]] = 4;
						line.add((i + k * d[0]) + "," + (j + k * d[1]));
					}
					String where = "line from " + i + "," + j + " by " + Arrays.toString(d);
					assertTrue(where, view.checkScore(b));
					List<String> found = new ArrayList<String>();
					for (int k = 0; k < 10; k += 2) {
						// point5 holds the line's five cells as row, column pairs in ten ints.
						found.add(view.point5[k] + "," + view.point5[k + 1]);
					}
					Collections.sort(line);
					Collections.sort(found);
					assertEquals(where, line, found);
					// Four of a colour, or five of two colours, are no line.
					b[i][j] = 0;
					assertFalse(where, view.checkScore(b));
					b[i][j] = 5;
					assertFalse(where, view.checkScore(b));
				}
			}
		}
	}

	@Test
	public void undoRestoresBoardForEachKindOncePerMove() throws InterruptedException {
		// A plain move.
		int[][] start = new int[9][9];
		start[0][0] = 1;
		open(start, "234", 0, 0);
		move(0, 0, 2, 3);
		// One undo takes back the move and the three balls dropped after it.
		view.undoBall();
		assertArrayEquals(start, board());
		assertPoolMatchesBoard();

		// A line made by the moved ball; a target with no path in between changes nothing.
		start = rowOfFour();
		start[5][4] = 2;
		start[8][8] = 5;
		start[7][8] = start[8][7] = 6;
		open(start, "234", 0, 0);
		move(5, 4, 3, 4);
		// (8,8) is boxed in by the 6s at (7,8) and (8,7), so this move changes nothing and must
		// not use up the undo of the line move.
		move(8, 8, 0, 0);
		game.findViewById(R.id.undo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(start, board());
		assertEquals("Score: 0", text(R.id.score));
		assertPoolMatchesBoard();
		// A second undo finds nothing more to take back: one undo per move.
		view.undoBall();
		assertArrayEquals(start, board());
		assertEquals(0, view.getScore());

		// A line made by the dropped balls, through the moved ball's cell.
		start = dropLineBoard();
		open(start, "127", 0, 0);
		move(7, 3, 8, 3);
		// Undo must bring back the four 7s the line removed and the ball at (7,3), and take the
		// score off again.
		view.undoBall();
		assertArrayEquals(start, board());
		assertEquals(0, view.getScore());
		assertPoolMatchesBoard();
	}

	@Test
	public void backWithoutScoreSavesBoardForContinue() throws InterruptedException {
		int[][] start = new int[9][9];
		start[4][4] = 6;
		open(start, "357", 0, 0);
		// No line is made, so the score stays 0 and back closes at once, saving only the board.
		move(4, 4, 4, 6);
		int[][] played = board();
		int[] previews = view.ball_color.clone();
		game.onBackPressed();
		assertTrue(game.isFinishing());
		assertEquals(save("" + previews[0] + previews[1] + previews[2], played), prefs.getString("game", ""));

		// Continue on the saved string: its first three digits are the previews and the rest is
		// the board just played.
		open(played, prefs.getString("game", "").substring(0, 3), 0, 0);
		assertArrayEquals(played, board());
		assertArrayEquals(previews, view.ball_color);
		assertPreviewsShown();
	}

	private Dialog saveDialog(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.lss_name)).setText(name);
		((EditText) dialog.findViewById(R.id.lss_home)).setText("Hue");
		return dialog;
	}

	@Test
	public void saveDialogStoresPlayerOrOnlyTheBoard() {
		int[][] start = new int[9][9];
		start[2][2] = 3;
		String saved = save("111", start);
		open(start, "111", 20, 0);
		game.onBackPressed();
		// With a score of 20, back opens the save dialog and does not close the screen.
		Dialog dialog = saveDialog("");
		dialog.findViewById(R.id.lss_ok).performClick();
		// An empty name is refused with a toast and the dialog stays open.
		assertEquals("You did not enter a name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(game.isFinishing());

		saveDialog("Ann").findViewById(R.id.lss_ok).performClick();
		assertTrue(game.isFinishing());
		Player best = new PlayerDAO(RuntimeEnvironment.getApplication()).getBestPlayer();
		assertEquals("Ann", best.getName());
		assertEquals("Hue", best.getAddress());
		assertEquals(20, best.getScore());
		// Saving the player also saves the board and the score for Continue; no move was made, so
		// the board is the one that was opened.
		assertEquals(saved, prefs.getString("game", ""));
		assertEquals(20, prefs.getInt("score", 0));

		// The menu item opens the same dialog; Cancel saves the board and no player.
		open(start, "111", 40, 0);
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		assertEquals("Save score", menu.findItem(R.id.action_send).getTitle());
		shadowOf(game).clickMenuItem(R.id.action_send);
		saveDialog("Bob").findViewById(R.id.lss_cancel).performClick();
		assertTrue(game.isFinishing());
		// The best score is still Ann's 20: Cancel stored no player, but the score 40 was saved
		// with the board.
		assertEquals(20, new PlayerDAO(RuntimeEnvironment.getApplication()).getBestPlayer().getScore());
		assertEquals(40, prefs.getInt("score", 0));
	}

	@Test
	public void touchOnFullBoardEndsGame() {
		int[][] start = full();
		start[0][0] = start[8][8] = 0;
		open(start, "123", 30, 0);
		// (10,10) lies in cell (0,0); with only (0,0) and (8,8) free, this touch ends the game.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The save and the score are cleared as soon as the game ends, before the dialog's OK is
		// pressed.
		assertEquals("", prefs.getString("game", null));
		assertEquals(0, prefs.getInt("score", -1));
		saveDialog("Ann").findViewById(R.id.lss_ok).performClick();
		assertEquals(30, new PlayerDAO(RuntimeEnvironment.getApplication()).getBestPlayer().getScore());
		assertEquals("", prefs.getString("game", null));
		assertTrue(game.isFinishing());

		// With no score the screen closes at once, and its music stops.
		open(start, "123", 0, 1);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(game.isFinishing());
		// playMp3 is the activity's own music player, read through Host.field.
		assertEquals(State.END, shadowOf(Host.player((PlayMp3) Host.field(game, "playMp3"))).getState());
	}

	@Test
	public void soundsPlayOnlyWhenSoundIsOn() throws InterruptedException {
		int[][] start = rowOfFour();
		start[3][5] = 2;
		open(start, "234", 0, 0);
		move(3, 5, 3, 4);
		assertEquals(10, view.getScore());
		// With sound 0, none of the effect players ever started one.
		assertNull(Host.player(view.playMp3Press));
		assertNull(Host.player(view.playMp3End));
		assertNull(Host.player(view.playMp3Line));
		view.undoBall();
		// The undo player is not even created while sound is off, and neither is the background
		// music.
		assertNull(view.playMp3undo);
		assertNull(Host.field(game, "playMp3"));

		open(start, "234", 0, 1);
		tap(3, 5);
		MediaPlayer firstPress = Host.player(view.playMp3Press);
		tap(3, 4);
		// The next press releases the player of the one before.
		assertEquals(State.END, shadowOf(firstPress).getState());
		assertNotNull(Host.player(view.playMp3Press));
		assertNotNull(Host.player(view.playMp3End));
		assertNotNull(Host.player(view.playMp3Line));
		view.undoBall();
		assertNotNull(Host.player(view.playMp3undo));
		// controller belongs to the second open, whose music plays because sound is on.
		Host.assertMusicPausesAway(controller, (PlayMp3) Host.field(game, "playMp3"));
	}
}
