/*
 * Shows the help screen while the R.raw.game track loops, and stops that track before the screen
 * closes, whether through its own back button or the system back key.
 */
package com.raldevex.line98;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raldevex.line98.util.PlayMp3;

public class Help extends Activity {

	PlayMp3 playmp3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		playmp3 = new PlayMp3(getApplicationContext(), R.raw.game);
		playmp3.startMp3();
		playmp3.setRepeat();
		Button back = (Button) findViewById(R.id.lh_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playmp3.stop();
				Help.this.finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		playmp3.stop();
		super.onBackPressed();
	}

}
