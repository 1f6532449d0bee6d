/*
 * Keeps one shared instance, made on the first getInstance call, and four static ball bitmaps read
 * through static getters; the Context passed to later getInstance calls is not used.
 */
package com.raldevex.line98.graphic;

import android.content.Context;
import android.graphics.Bitmap;

public class Constan {

	private static Context context;
	private static Constan instance;
	
	private static Bitmap BLUE_BALL, RED_BALL, GREEN_BALL, BLACK_BALL;

	public static Constan getInstance(Context c){
		if(instance == null){
			instance = new Constan(c);
		}
		return instance;
	}
	
	private Constan(Context c){
		loaddata();
	}
	
	public void loaddata() {
		
	}
	
	public static Bitmap getBlueBall(){
		return BLUE_BALL;
	}
	
	public static Bitmap getRedBall(){
		return RED_BALL;
	}
	
	public static Bitmap getBlackBall(){
		return BLACK_BALL;
	}
	
	public static Bitmap getGreenBall(){
		return GREEN_BALL;
	}
}
