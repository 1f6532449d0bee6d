/*
 * Shows a list of players from PlayerDAO.get10Player, one row each with name, address and score,
 * and plays looping background music while the screen is open. The saved "sound" setting, read
 * once in onCreate, decides whether every later music call runs. The music stops on the OK button,
 * the back key and onStop, and onRestart starts it again.
 */
package com.raldevex.line98;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevex.line98.database.Player;
import com.raldevex.line98.database.PlayerDAO;
import com.raldevex.line98.util.PlayMp3;

import java.util.ArrayList;

public class ViewPlayer extends Activity {

	ListView lvplayer;
	Button butok;
	PlayMp3 playmp3;
	ArrayList<Player> listplayer;
	ScoreAdapter adapter;
	PlayerDAO playerDAO;
	TextView mState;
	/** The menu's "sound" switch: 1 (also when never set) plays the track, 0 keeps it silent. */
	int sound = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_score);
		this.playmp3 = new PlayMp3(getApplicationContext(), R.raw.game);
		// Read once here; a change made elsewhere reaches this screen only when the activity is
		// created again.
		sound = getSharedPreferences("MyLogin", MODE_PRIVATE).getInt("sound", 1);
		if (sound != 0) {
			playmp3.startMp3();
			playmp3.setRepeat();
		}
		lvplayer = (ListView) findViewById(R.id.listplayer);
		butok = (Button) findViewById(R.id.but_view_ok);
		playerDAO = new PlayerDAO(this);
		listplayer = playerDAO.get10Player();
		mState = (TextView) findViewById(R.id.lvs_state);
		// An empty result only shows the "No player" label; the empty adapter is still attached
		// below.
		if(listplayer.size() == 0){
			mState.setVisibility(View.VISIBLE);
			mState.setText("No player");
		}
		adapter = new ScoreAdapter(listplayer, getApplicationContext());
		lvplayer.setAdapter(adapter);
		butok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The music is stopped before finish so it does not keep playing after the screen
				// closes.
				if (sound != 0) playmp3.stop();
				finish();
			}
		});
	}

	public class ScoreAdapter extends BaseAdapter {

		ArrayList<Player> arrayItem;
		LayoutInflater layoutInflater;

		public ScoreAdapter(ArrayList<Player> arrayItem, Context mContext) {
			this.arrayItem = arrayItem;
			this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the activity's listplayer, the same list the constructor received, so both
			// always agree.
			return listplayer.size();
		}

		@Override
		public Object getItem(int position) {
			return listplayer.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Player p = (Player) getItem(position);
			ViewHolder views;
			// A null convertView means a new row: it is inflated and its three TextViews are kept
			// in a ViewHolder tag. A recycled row reuses that tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				views = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_score, null);
				views.mName = (TextView) convertView.findViewById(R.id.is_name);
				views.mHome = (TextView) convertView.findViewById(R.id.is_home);
				views.mScore = (TextView) convertView
						.findViewById(R.id.is_score);
				convertView.setTag(views);
			} else {
				views = (ViewHolder) convertView.getTag();
			}
			views.mName.setText(p.getName());
			views.mHome.setText(p.getAddress());
			views.mScore.setText(String.valueOf(p.getScore()));
			return convertView;
		}
	}

	public class ViewHolder {
		private TextView mName;
		private TextView mHome;
		private TextView mScore;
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
		// onRestart does not run on first creation, which is why onCreate starts the music itself.
		if (sound != 0) {
			playmp3.startMp3();
			playmp3.setRepeat();
		}
	}
}
