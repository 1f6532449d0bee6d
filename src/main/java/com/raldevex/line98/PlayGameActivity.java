/*
 * Hosts one game session. It reads the game, score and sound extras sent by the menu, builds a
 * ScreenView from the score label, the three preview images and the shared preferences, and places
 * it in the layout. It shows the best score stored through PlayerDAO, and it wires undo and the
 * end-of-game callback to ScreenView. Leaving through back or the menu item can open a save
 * dialog. That dialog may store a Player record and, in "continue" mode, asks ScreenView to save
 * the board before the activity finishes.
 */
package com.raldevex.line98;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevex.line98.database.DatabaseHelper;
import com.raldevex.line98.database.Player;
import com.raldevex.line98.database.PlayerDAO;
import com.raldevex.line98.graphic.ScreenView;
import com.raldevex.line98.util.PlayMp3;

public class PlayGameActivity extends Activity {
	/**
	 * Lets only the first back press with a non-zero score open the dialog. A later press saves
	 * and exits directly.
	 */
	boolean doubleBackToExitPressedOnce = false;
	private ScreenView drawingView;

	PlayerDAO playerDAO;
	SharedPreferences shareLogin;
	PlayMp3 playMp3;
	private TextView mScoreText;
	private TextView mBestText;
	private ImageView mImage1;
	private ImageView mImage2;
	private ImageView mImage3;
	private ImageView mUndo;
	LinearLayout mLayout;
	// Database
	DatabaseHelper mDatabaseHelper;
	public final String SHARE_NAME = "MyLogin";
	String game = "";
	int score = 0;
	/**
	 * Music objects are created only when sound is 1, so playMp3 can stay null; every stop call
	 * checks for that.
	 */
	int sound = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_play_test);

		mDatabaseHelper = new DatabaseHelper(this);
		playerDAO = new PlayerDAO(getApplicationContext());
		shareLogin = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// Expects the launching intent to carry extras, and both launches in MainActivity put
		// game, score and sound.
		game = getIntent().getExtras().getString("game");
		score = getIntent().getExtras().getInt("score");
		sound = getIntent().getExtras().getInt("sound");
		if (sound == 1) {
			playMp3 = new PlayMp3(getApplicationContext(), R.raw.game);
			playMp3.startMp3();
			playMp3.setRepeat();
		}
		mScoreText = (TextView) findViewById(R.id.score);
		mBestText = (TextView) findViewById(R.id.best);
		mImage1 = (ImageView) findViewById(R.id.lp_img1);
		mImage2 = (ImageView) findViewById(R.id.lp_img2);
		mImage3 = (ImageView) findViewById(R.id.lp_img3);
		mUndo = (ImageView) findViewById(R.id.undo);
		mLayout = (LinearLayout) findViewById(R.id.lp_screenview);
		drawingView = new ScreenView(this, mScoreText, mImage1, mImage2,
				mImage3, shareLogin);
		mLayout.addView(drawingView);
		// Passes on the menu's sound flag after construction, because the constructor does not
		// take it.
		drawingView.setSound(sound);
		mUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Undo is handled entirely by ScreenView.
				drawingView.undoBall();
			}

		});
		mUndo.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					ImageView view = (ImageView) v;
					// overlay is black with transparency of 0x77 (119)
					view.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					ImageView view = (ImageView) v;
					// clear the overlay
					view.getDrawable().clearColorFilter();
					view.invalidate();
					break;
				}
				}

				return false;
			}
		});
		// Read once at creation and not refreshed after a new record is saved here.
		setBestScore();
		drawingView.setOnRemoveImage(new ScreenView.OnRemoveImage() {
			@Override
			public void setScore(int score) {
				SharedPreferences.Editor edit = shareLogin.edit();
				edit.putString("game", "");
				edit.putInt("score", 0);
				edit.commit();
				if (score <= 0) {
					if(playMp3 != null){
						playMp3.stop();}
					PlayGameActivity.this.finish();
				} else {
					showDialogSave("finish");
				}
			}
		});
	}

	/**
	 * The music stops while the screen is away, as after the home key, and starts again on return.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(playMp3 != null){
			playMp3.stop();}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playMp3 != null) {
			playMp3.startMp3();
			playMp3.setRepeat();
		}
	}

	/**
	 * Falls back to showing 0 when PlayerDAO returns no best player.
	 */
	public void setBestScore() {
		Player p = playerDAO.getBestPlayer();
		if (p != null) {
			mBestText.setText("Best score: " + String.valueOf(p.getScore()));
		} else {
			mBestText.setText("Best score: 0");
		}
	}
	@Override
	public void onBackPressed() {
		// With a score of 0 the board is saved and the screen closes at once. With a score of 15,
		// the first press opens the save dialog, whose buttons finish the activity themselves. If
		// that dialog is cancelled instead, the next press saves and exits.
		if (!doubleBackToExitPressedOnce && drawingView.getScore() != 0) {
			doubleBackToExitPressedOnce = true;
			showDialogSave("continue");
		} else {			
			drawingView.saveGame();
			if(playMp3 != null){
			playMp3.stop();}
			super.onBackPressed();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_play, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_send:
			// Offers the dialog only for a positive score and saves the board on close.
			if (drawingView.getScore() > 0)
				showDialogSave("continue");
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * text is "continue" or "finish"; only "continue" saves the board on either button. OK needs a
	 * non-empty name, but home may be empty. Both buttons stop the music and finish the activity.
	 */
	public void showDialogSave(final String text) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.layout_save_score);
		dialog.setTitle("Do you want to save point?");
		dialog.setCancelable(true);
		final EditText etName = (EditText) dialog.findViewById(R.id.lss_name);
		final EditText etHome = (EditText) dialog.findViewById(R.id.lss_home);
		Button btnOk = (Button) dialog.findViewById(R.id.lss_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.lss_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the field's DAO with a new one on each click.
				playerDAO = new PlayerDAO(getApplicationContext());
				if (etName.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							"You did not enter a name", Toast.LENGTH_SHORT)
							.show();
				} else {
					Player pl = new Player(etName.getText().toString(),
							etHome.getText().toString(), drawingView.getScore());
					// Records the score held by ScreenView at the moment OK is pressed.
					playerDAO.createPlayer(pl);
					if (text.equals("continue"))
						drawingView.saveGame();
					if(playMp3 != null){
						playMp3.stop();}
					dialog.dismiss();
					PlayGameActivity.this.finish();

				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel skips the player record but still saves the board in "continue" mode.
				if (text.equals("continue"))
					drawingView.saveGame();
				if(playMp3 != null){
					playMp3.stop();}
				dialog.dismiss();
				PlayGameActivity.this.finish();
			}
		});
		dialog.show();
	}
}
