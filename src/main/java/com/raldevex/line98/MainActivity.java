/*
 * Runs the start menu, which plays looping background music and launches the game, help and score
 * screens, plus report, rate and exit actions. The "MyLogin" preferences are the state it shares
 * with PlayGameActivity: "game" and "score" describe a saved game and "sound" holds the music
 * switch. onResume reloads these keys every time the menu comes back to the front, so changes made
 * by other screens show up here. Before leaving for another screen, the menu stops its music when
 * sound is on, and onResume starts it again on return.
 */
package com.raldevex.line98;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.raldevex.line98.util.PlayMp3;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Created with this activity; onPause, onResume and onBackPressed forward their lifecycle
	 * events to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Must match the preferences name in PlayGameActivity, since both screens read and write the
	 * same keys.
	 */
	public final String SHARE_NAME = "MyLogin";
	SharedPreferences shareLogin;
	PlayMp3 playMp3;
	private Button continueGame;
	private Button newGame;
	private Button helpGame;
	private Button exitGame;
	private Button onlineScore;
	private ImageView mReport;
	private ImageView mRate;
	private ImageView mSound;
	/**
	 * Copies of the saved game, score and sound flag, loaded in onResume. An empty game string
	 * means there is no game to continue, and sound is 1 for on and 0 for off.
	 */
	String game_continue = "";
	int score = 0;
	long duration;
	int sound = 1;
	private ImageView imgFreeApp = null;
	private TextView txtFreeApp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//No title of activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		// Initialises the ad library before any ad calls in the lifecycle methods.
		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		// Only created here; playback starts in onResume, which also runs right after onCreate.
		playMp3 = new PlayMp3(getApplicationContext(), R.raw.main);

		shareLogin = getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		continueGame = (Button) findViewById(R.id.continue_button);
		newGame = (Button) findViewById(R.id.new_button);
		onlineScore = (Button) findViewById(R.id.scores);
		helpGame = (Button) findViewById(R.id.help_button);
		exitGame = (Button) findViewById(R.id.exit_button);
		mReport = (ImageView) findViewById(R.id.lm_report);
		mRate = (ImageView) findViewById(R.id.lm_rate);
		mSound = (ImageView) findViewById(R.id.lm_off_music);
		// Flips sound between 1 and 0, swaps the icon, stops or starts the music and stores the
		// new value. commit writes synchronously, so the next onResume reads the same value.
		mSound.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if (sound != 0) {
					sound = 0;
					mSound.setImageResource(R.drawable.soundon);
					playMp3.stop();
					SharedPreferences.Editor edit = shareLogin.edit();
					edit.putInt("sound", 0);
					edit.commit();
				} else {
					sound = 1;
					mSound.setImageResource(R.drawable.soundoff);
					playMp3.startMp3();
					SharedPreferences.Editor edit = shareLogin.edit();
					edit.putInt("sound", 1);
					edit.commit();
				}
			}
		});
		// Darkens the icon while it is pressed and clears it on release or cancel. It returns
		// false, so the click listener still receives the tap.
		mSound.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					ImageView view = (ImageView) v;
					// overlay is black with transparency of 0x77 (119)
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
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
		// Music runs only when sound is 1, so only then does it need stopping. The extras carry
		// the values cached by the last onResume, which PlayGameActivity reads unconditionally.
		continueGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sound == 1) {
					playMp3.setUnRepeat();
					playMp3.stop();
				}
				Intent play = new Intent(MainActivity.this,
						PlayGameActivity.class);
				play.putExtra("game", game_continue);
				play.putExtra("score", score);
				play.putExtra("sound", sound);
				startActivity(play);
			}
		});
		// Clears the saved game in preferences before starting. If the player leaves with nothing
		// saved, onResume then finds an empty game and hides the continue button.
		newGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sound == 1) {
					playMp3.setUnRepeat();
					playMp3.stop();
				}
				SharedPreferences.Editor edit = shareLogin.edit();
				edit.putString("game", "");
				edit.putInt("score", 0);
				edit.commit();
				Intent play = new Intent(MainActivity.this,
						PlayGameActivity.class);
				play.putExtra("game", "");
				play.putExtra("score", 0);
				play.putExtra("sound", sound);
				startActivity(play);
			}
		});
		// Stops the menu music so it does not overlap the track that the help screen starts.
		helpGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sound == 1) {
					playMp3.setUnRepeat();
					playMp3.stop();
				}
				Intent help = new Intent(MainActivity.this, Help.class);
				startActivity(help);
			}
		});

		onlineScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sound == 1) {
					playMp3.setUnRepeat();
					playMp3.stop();
				}
				Intent scores = new Intent(MainActivity.this, ViewPlayer.class);
				startActivity(scores);
			}
		});
		// Report error
		mReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First targets the Gmail compose activity directly, with a subject made from the
				// device model, the OS release and the current date and time.
				Intent intent = new Intent();
				intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Studio (Line98): [" + Build.MODEL + ": " + Build.VERSION.RELEASE
						+ "] " + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				// If that activity is missing, it falls back to a text/plain ACTION_SEND. The
				// fallback is pinned to a Gmail-like handler when one is found.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Ok, no gmail...We'll try another option
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");
					final PackageManager pm = getPackageManager();
					final List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
					ResolveInfo best = null;
					// Keeps the last matching handler, not the first. If nothing matches, best
					// stays null and the generic send intent goes out with no subject or
					// recipient.
					for (final ResolveInfo info : matches)
						if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
							best = info;
					if (best != null) {
						email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
						email.putExtra(Intent.EXTRA_SUBJECT, "Studio (Line98): [" + Build.MODEL + ": " + Build.VERSION.RELEASE
								+ "] " + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
						email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
					}
					startActivity(email);
				}

			}
		});
		// Same press highlight as the sound icon; returning false lets the click through.
		mReport.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					ImageView view = (ImageView) v;
					// overlay is black with transparency of 0x77 (119)
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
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

		mRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Tries the market: scheme first and opens the web store page when no app
					// handles it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.raldevex.line98")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.raldevex.line98")));
				}
			}
		});
		// Press highlight for the rate icon; returning false lets the click through.
		mRate.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					ImageView view = (ImageView) v;
					// overlay is black with transparency of 0x77 (119)
					view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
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
		// Stops music only if it was on, finishes the menu, then passes the exit to the ad object
		// as the back key does.
		exitGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sound != 0) {
					playMp3.stop();
				}
				MainActivity.this.finish();
				startAppAd.onBackPressed();
			}
		});

	}
	/**
	 * Stops the music whenever the menu leaves the foreground; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (sound != 0) {
			playMp3.stop();
		}
		startAppAd.onPause();
	}
	/**
	 * Reloads game, score and sound each time, so the menu reflects what PlayGameActivity saved.
	 * When "sound" was never stored (for example, a first launch), music plays and sound keeps its
	 * default of 1. The continue button is shown only for a non-empty game string. For example,
	 * after a new game is cleared to "", it stays hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		game_continue = shareLogin.getString("game", "");
		score = shareLogin.getInt("score", 0);
		if (shareLogin.contains("sound")) {
			sound = shareLogin.getInt("sound", 0);
			if (sound != 0) {
				playMp3.startMp3();
				playMp3.setRepeat();
				mSound.setImageResource(R.drawable.soundoff);
			} else {
				mSound.setImageResource(R.drawable.soundon);
			}
		} else {
			playMp3.startMp3();
			playMp3.setRepeat();
		}
		if (game_continue.equals("")) {
			continueGame.setVisibility(View.GONE);
		} else {
			continueGame.setVisibility(View.VISIBLE);
		}
		startAppAd.onResume();
	}
	/**
	 * Stops the music and notifies the ad object before the default back handling closes the menu.
	 */
	@Override
	public void onBackPressed() {
		if (sound != 0) {
			playMp3.stop();
		}
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

}
