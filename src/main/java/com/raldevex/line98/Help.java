/*
 * Shows the help screen while the R.raw.game track loops when sound is on, and stops that track
 * before the screen closes, whether through its own back button or the system back key.
 */
package com.raldevex.line98;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raldevex.line98.util.PlayMp3;

public class Help extends Activity {

	PlayMp3 playmp3;
	/** The menu's "sound" switch: 1 (also when never set) plays the track, 0 keeps it silent. */
	int sound = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		playmp3 = new PlayMp3(getApplicationContext(), R.raw.game);
		sound = getSharedPreferences("MyLogin", MODE_PRIVATE).getInt("sound", 1);
		if (sound != 0) {
			playmp3.startMp3();
			playmp3.setRepeat();
		}
		Button back = (Button) findViewById(R.id.lh_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sound != 0) playmp3.stop();
				Help.this.finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		if (sound != 0) playmp3.stop();
		super.onBackPressed();
	}
	/** The music stops while the screen is away, as after the home key, and starts again on return. */
	@Override
	protected void onStop() {
		super.onStop();
		if (sound != 0) playmp3.stop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (sound != 0) {
			playmp3.startMp3();
			playmp3.setRepeat();
		}
	}

}
