package com.raldevex.line98.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.raldevex.line98.R;
import com.raldevex.line98.util.Node;

import java.util.ArrayList;

/**
 * One ball on the board; position is a grid cell and xRect the cell size in pixels.
 */
public class Ball  {
	private int type = R.drawable.blueball;
	private Bitmap img;
	private boolean isVisible;
    Rect rect;
    private Node position;
    private int xRect = 0;
    private Paint paint;
    private Context context;
    
    /**
     * Keeps its own Node, so later changes to a Node passed to setPosition do not move the ball.
     */
    public Ball(Context context) {
		paint = new Paint();
        paint.setFilterBitmap(true);
        this.context = context;
        position = new Node();
	}
    
    public void setBall(Bitmap img){
    	this.img = img;
    }
    public void setType(int type){
    	this.type = type;
    }
    public void setXRect(int x){
    	xRect = x;
    }
    public void moveTo(int x, int y){
    	// x is the column and y the row, the reverse of Node's (i, j) order.
    	position.setJ(x);
    	position.setI(y);
    }
    public void setPosition(Node position){
    	this.position.setI(position.getI());
    	this.position.setJ(position.getJ());
    }
    public void setVisible(boolean isVisible){
    	this.isVisible = isVisible;
    }
    public boolean isSelect(){
    	return false;
    }
    public void moveByListNode(ArrayList<Node> list){
    }
    
    /** A bitmap given to setBall; else the type's resource, decoded on every draw. */
    private Bitmap bitmap(){
    	return img != null ? img : BitmapFactory.decodeResource(context.getResources(), type);
    }
    
    public void draw(Canvas canvas) {
        if(isVisible){
	        // Inset of 4 px per side; with xRect 60 and cell (row 2, col 3) the rect is 184,124 to
	        // 236,176.
	        rect = new Rect(position.getJ()*xRect + 4, position.getI()*xRect + 4,
	        		position.getJ()*xRect + xRect - 4, position.getI()*xRect + xRect - 4);
	        canvas.drawBitmap(bitmap(), null, rect, paint);	        
        }
    }
    public void drawCircle(Canvas canvas){
        // Inset of 20 px per side, at most a quarter of the cell, draws a smaller ball in the same
        // cell; a fixed 20 px left no ball at all in a cell of 40 px or less.
        int inset = Math.min(20, xRect / 4);
        rect = new Rect(position.getJ()*xRect + inset, position.getI()*xRect + inset,
        		position.getJ()*xRect + xRect - inset, position.getI()*xRect + xRect - inset);
        canvas.drawBitmap(bitmap(), null, rect, paint);
    }
}
