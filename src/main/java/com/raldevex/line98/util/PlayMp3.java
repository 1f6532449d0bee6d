/*
 * Plays one raw sound resource, addressed by its id in an android.resource URI, through a
 * MediaPlayer made anew on each startMp3, and reads the sound's length in seconds. stop, setRepeat
 * and setUnRepeat act on the latest player, so they need a startMp3 first.
 */
package com.raldevex.line98.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class PlayMp3{

	MediaPlayer mPlayer = null;
	private Context playcontext;
	private int mSoundId;
	@SuppressLint("NewApi")
	MediaMetadataRetriever metaRetriever;
	Uri uri;
	public PlayMp3(Context c, int Id){
		playcontext = c;
		mSoundId = Id;
		metaRetriever = new MediaMetadataRetriever();
		uri = Uri.parse("android.resource://com.raldevex.line98/" + mSoundId);
	}
	public void setPlaycontext(Context playcontext) {
		this.playcontext = playcontext;
	}

	public Context getPlaycontext() {
		return playcontext;
	}
	
	public void startMp3() {
		boolean mStartPlaying = true;
		try{
			if (mStartPlaying) {
				// A player still looping or playing from the last start is released first.
				if (mPlayer != null) mPlayer.release();
				mPlayer = new MediaPlayer();
				
				mPlayer.setDataSource(playcontext, uri);
				
				mPlayer.prepare();
				mPlayer.start();
				
			} else {
				mPlayer.release();
				mPlayer = null;
			}
		}catch(IOException e){
			Log.e("PlayGame","prepare() failed");
		}
		// When playback ends the player releases itself; a looping player never ends, so only stop
		// or the next startMp3 releases it.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				System.out.println("PlayMp3 call release");
			}
		});
	}
	public void stop(){
		mPlayer.release();
	}
	public void setRepeat(){
		// Looping is set on the current player only; the next startMp3 makes a new one that does
		// not loop.
		mPlayer.setLooping(true);
	}
	public void setUnRepeat(){
		mPlayer.setLooping(false);
	}
	@SuppressLint("NewApi")
	public long getDuration(){
		metaRetriever.setDataSource(playcontext, uri);
		String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// Whole seconds: 125000 ms gives 125.
		return Long.parseLong(duration) / 1000;
	}
}
