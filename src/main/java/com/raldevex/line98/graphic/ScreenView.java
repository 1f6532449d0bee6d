/*
 * Runs a nine-by-nine colour-lines game as a custom Android view. The player taps a ball, then an
 * empty cell, and the ball walks there along a path that Engine finds. The board is kept in A as
 * colour codes, and get_random holds the numbers of the free cells from which new balls are
 * placed. A background thread changes A, the pool and the undo list, then posts to two Handlers so
 * the score text, preview images and redraws are updated on the view's thread. Five equal balls in
 * a line score ten points; saveGame and init store and reload the state.
 */
package com.raldevex.line98.graphic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevex.line98.R;
import com.raldevex.line98.database.PlayerDAO;
import com.raldevex.line98.util.Engine;
import com.raldevex.line98.util.Node;
import com.raldevex.line98.util.PlayMp3;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("DrawAllocation")
public class ScreenView extends View implements OnTouchListener{
	private Bitmap bmp;
	private Context context;
	private Ball ball;
	private int sound = 0;
	private OnRemoveImage mOnRemoveImage = null;
	private String game_continue = "";
	private int score = 0;
	private TextView mScore;
	private ImageView mImage1,mImage2,mImage3;
	private SharedPreferences shareLogin ;
	/**
	 * Board side. Cells are numbered 1 to MAX*MAX row by row, so row r, column c is number
	 * r*9+c+1.
	 */
	static final int MAX = 9;
	/**
	 * Board of colour codes, indexed [row][column], with 0 for an empty cell and 1 to 7 for a
	 * ball. Touch handling, the move thread, undo, drawing and saving all read or write it.
	 */
	int[][] A=new int[MAX][MAX];
	int[][] B=new int[MAX][MAX];
	/**
	 * Holds each cell's number, so row r, column c holds r*9+c+1. getPos searches it, and init
	 * points Temp1 at this same array, so getIndex reads it too.
	 */
	int[][] Temp=new int[MAX][MAX];
	int[][] Temp1=new int[MAX][MAX];
	/**
	 * Pool of free cell numbers that new balls are drawn from. Each cell that fills or empties
	 * must be removed from it or added to it, so the pool stays equal to the empty cells of A;
	 * fewer than three entries ends play in onTouchEvent.
	 */
	int[] get_random=new int[MAX*MAX];
	/**
	 * Index 0 holds the selected ball's column and index 1 the target's column; yTemp holds the
	 * matching rows.
	 */
	int[] xTemp=new int[2];
	int[] yTemp=new int[2];
	/**
	 * Says which undo case the last move left in saveList4: 1 for no line, 2 for a line made by
	 * the moved ball, 3 for a line completed by the newly added balls.
	 */
	int type_undo = 0;
	/**
	 * Colour of the line that the added balls completed; undo case 3 refills those cells with it.
	 */
	int ball_id_long = -1;
	int resId;
	int xRect,yRect;
	int width;
	int current_ball;
	long duration;
	/**
	 * Raised by each successful move and reset by undoBall, so undo runs at most once per move.
	 */
	int count_the_undo = 0;
	PlayMp3 playMp3Line;
	PlayMp3 playMp3undo;
	PlayMp3 playMp3Press;
	PlayMp3 playMp3End;
	int index_x,index_y;
	int count=0;
	int iTemp = 0;
	int index1,index2,index3;
	/**
	 * xA holds the three cell numbers picked for the next balls; xA1 to xA3 hold the row and
	 * column of each.
	 */
	int xA[],xA1[],xA2[],xA3[];
	int yA[];
	boolean check_add_3ball=false;
	/**
	 * Set by ACTION_MOVE so that the next ACTION_UP counts as a drag, not as a tap on a cell.
	 */
	boolean check_touch_or_move=false;
	boolean check_has_ball=false;
	boolean check_draw=false;
	boolean check_draw_circle=false;
	Random r=new Random();
	private Engine search = new Engine();
	private int result = 0;
	Node currentNode;
	Thread background;
	private ArrayList<Node> path;
	/**
	 * Cells to restore on undo. The move thread fills it in the order that the matching case in
	 * undoBall reads.
	 */
	ArrayList<Node> saveList4;
	/**
	 * Colours 1 to 7 of the three balls shown in the preview images; they are placed after a move
	 * that makes no line.
	 */
	int[] ball_color=new int[3];
	/**
	 * Row/column pairs of the five cells that checkScore found last, stored as r0,c0,r1,c1 and so
	 * on; all zeros when no line was found.
	 */
	int[] point5=new int[10];
	float touchX=0,touchY=0;
	PlayerDAO playerDAO;
	
	public ScreenView(Context context) {
		super(context);
	}
	/**
	 * Keeps the score text, the three preview image views and the preferences that may hold a
	 * saved game. init runs last, so these must already be assigned when it starts.
	 */
	public ScreenView(Context context, TextView textScore,ImageView ball1,ImageView ball2,ImageView ball3,SharedPreferences shareLogin) {
		super(context);
		this.context = context;
		mScore = textScore;
		mImage1 = ball1;
		mImage2 = ball2;
		mImage3 = ball3;
		this.shareLogin = shareLogin;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setBackgroundColor(Color.WHITE);
		setOnTouchListener(this);
	
		init();
		
	}

	/**
	 * Listener that gets the final score from onTouchEvent; it may stay null.
	 */
	public void setOnRemoveImage(OnRemoveImage callback){
		mOnRemoveImage = callback;
	}
	
	/**
	 * A value of 1 turns on the press, move, line and undo sounds; any other value keeps them
	 * silent.
	 */
	public void setSound(int sound){
		this.sound = sound;
	}
	
	/**
	 * Runs on the thread whose looper was current when the view was built. Any message that
	 * carries a "message" string refreshes the score text and redraws, because the move thread may
	 * have changed score.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler scoreHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 

            String aResponse = msg.getData().getString("message"); 
            if ((null != aResponse)) { 
            	mScore.setText("Score: " + score);
            	invalidate();
            } else { 
                Toast.makeText(getContext(), "Not Got Response From Server.", Toast.LENGTH_SHORT).show(); 
            } 
        } 
    };
    /**
     * Receives one "OK" for each step of a walking ball, which only redraws. "CANCEL" comes after
     * new preview colours are picked and also reloads the three preview images.
     */
    @SuppressLint("HandlerLeak")
	private final Handler moveHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 

            String aResponse = msg.getData().getString("message"); 
            if ((null != aResponse)) { 
            	if (aResponse.equals("CANCEL")) {
            		setImageBall();
				}
            	invalidate();
            } else { 
                Toast.makeText(getContext(), "Not Got Response From Server.", Toast.LENGTH_SHORT).show(); 
            } 
        } 
    };
	
	/**
	 * Wraps msg in a Bundle under the key "message" and queues it to scoreHandler; an empty string
	 * sends nothing.
	 */
	private void threadMsgLine(String msg) {
        if (!msg.equals(null) && !msg.equals("")) {
            Message msgObj = scoreHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("message", msg);
            msgObj.setData(b);
            scoreHandler.sendMessage(msgObj);
        }
    }
	public int getScore() {
		return score;
	}
	/**
	 * Builds the cell numbering and the full pool 1..81, then starts a new game or rebuilds one
	 * from the "game" preference. A new game draws three cells from the pool, gives each a random
	 * colour from 1 to 7, and draws three preview colours. A saved game is parsed from the
	 * 84-digit string that saveGame writes, and each filled cell is taken out of the pool. xRect,
	 * the cell size in pixels, is the screen width divided by 9, so a width of 1080 gives 120.
	 */
	public void init() {
		playMp3Press = new PlayMp3(context, R.raw.press);
		playMp3Line = new PlayMp3(context, R.raw.line);
		playMp3End = new PlayMp3(context, R.raw.success);
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.fon);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay(); 
		width = display.getWidth(); 
		xRect = width/MAX;
		
		for (int i = 0; i < MAX*MAX; i++) {
			count++;
			get_random[i] = count;
		}
		count=0;
		for (int i = 0; i < MAX; i++) {
			for(int j=0;j<MAX;j++){
				count++;
				Temp[i][j]=count;
			}
		}
		// Both names now refer to the same array; it is not copied.
		Temp1 = Temp;
		count=0;
		game_continue = shareLogin.getString("game", "");
		score = shareLogin.getInt("score", 0);
		if (game_continue.equals("")) {
			System.out.println("game moi");
			// get3Index removes the three picked numbers from the pool, so the starting balls'
			// cells no longer count as free.
			xA=get3Index(MAX);
	        
	        xA1=getPos(xA[0]);
	        xA2=getPos(xA[1]);
	        xA3=getPos(xA[2]);
	        
			for(int i=0;i<MAX;i++){
				for(int j=0;j<MAX;j++){
					// Cells are visited row by row, and each of the three picked cells gets its
					// own random colour.
					if((i==xA1[0]&&j==xA1[1])||(i==xA2[0]&&j==xA2[1])||(i==xA3[0]&&j==xA3[1])){
						index3=r.nextInt(7)+1;
						A[i][j]=index3;
					}
					else
						A[i][j]=0;
				}
			}
			
			index3=r.nextInt(7)+1;
			ball_color[0]=index3;
			index3=r.nextInt(7)+1;
			ball_color[1]=index3;
			index3=r.nextInt(7)+1;
			ball_color[2]=index3;
		}else {
			System.out.println("tiep tuc");
			mScore.setText("Score: " + score);
			int[] save = new int[MAX*MAX];
			int j = 0;
			// first three digits are the next ball colours, the rest is the board
			for (int i = 0; i < game_continue.length(); i++) {
				if (i < 3) {
					ball_color[i] = Integer.parseInt(game_continue.substring(i, i+1));
				} else {
					save[j] = Integer.parseInt(game_continue.substring(i, i+1));
					j++;
				}
			}
			
			int m = 0;
			for (int i = 0; i < MAX; i++) {
				for (j = 0; j < MAX; j++) {
					// A saved digit above 0 is a ball, so its cell number leaves the pool, which
					// started full. For example, row 2, column 3 removes 22.
					A[i][j] = save[m];
					if (save[m] > 0) {
						delGetRandom(getIndex(i,j));
					}
					m++;
				}
			}
		}
		setImageBall();
	}
	/**
	 * Loads the drawable for each preview colour into the three image views. It touches views, so
	 * the move thread reaches it only through moveHandler.
	 */
	public void setImageBall() {
		mImage1.setImageResource(getResID(ball_color[0]));
		mImage2.setImageResource(getResID(ball_color[1]));
		mImage3.setImageResource(getResID(ball_color[2]));
	}
	/**
	 * Maps colour codes 1 to 7 to ball drawables; any other code, including 0 for an empty cell,
	 * gives 0.
	 */
	public int getResID(int i) {
		int resId = 0;
		switch (i) {
		case 1:
			resId = R.drawable.blueball;
			break;
		case 2:
			resId = R.drawable.brownball;
			break;
		case 3:
			resId = R.drawable.cyanball;
			break;
		case 4:
			resId = R.drawable.greenball;
			break;
		case 5:
			resId = R.drawable.purpleball;
			break;
		case 6:
			resId = R.drawable.redball;
			break;
		case 7:
			resId = R.drawable.yellowball;
			break;
		}
		return resId;
	}
	/**
	 * Draws three distinct free cell numbers. Each pick takes a random position in get_random,
	 * then repair drops that entry, so the next pick can't repeat it. The argument is never read.
	 * The pool must hold at least three numbers, which onTouchEvent checks before any move.
	 */
	public int[] get3Index(int max) {
		int[] picked = new int[3];
		for (int i = 0; i < 3; i++) {
			int index=r.nextInt(get_random.length);
			picked[i]=get_random[index];
			get_random=repair(get_random, index);
		}
		return picked;
	}
	/**
	 * Returns a copy one shorter, without the entry at position index. For example, [5, 9, 12]
	 * with index 1 gives [5, 12].
	 */
	public int[] repair(int[] res,int index) {
		int[] repaired=new int[res.length-1];
		int k=0;
		for (int i = 0; i < res.length; i++) {
			if(i!=index)
			{
				repaired[k]=res[i];
				k++;
			}
		}
		return repaired;
	}
	/**
	 * Turns a cell number back into {row, column} by searching Temp, so 22 gives {2, 3}. A number
	 * outside 1..81 leaves {0, 0}.
	 */
	public int[] getPos(int index) {
		int[] pos= new int[2];
		for (int i = 0; i < MAX; i++) {
			for (int j=0;j<MAX;j++) {
				if(Temp[i][j]==index){
					pos[0]=i;
					pos[1]=j;
				}
			}
		}
		return pos;
	}
	
	/**
	 * Restores the board saved in saveList4 for the last move. count_the_undo is reset, so only
	 * one undo follows each move. While the move still walks, saveList4 is not complete and undo
	 * waits for a later press.
	 */
	public void undoBall(){ 

		if(count_the_undo>=1 && !background.isAlive()){
			count_the_undo=0;
			switch (type_undo) {
			case 1:
					// Case 1 list is the target, the three added cells, then the source. Every
					// entry except the last is emptied and returned to the pool, and the source
					// gets the moved colour back.
					for (int i = 0; i < saveList4.size(); i++) {
						Node node = saveList4.get(i);
						if (i == saveList4.size()-1) {
							A[node.getI()][node.getJ()] = current_ball;
							delGetRandom(getIndex(node.getI(),node.getJ()));
						} else {
							A[node.getI()][node.getJ()] = 0;
							addGetRandom(getIndex(node.getI(),node.getJ()));
						}	
					}
					break;
			case 2: 
					// Case 2 list is the source plus the line cells other than the target. They
					// all had the moved ball's colour, so refilling them with current_ball
					// rebuilds the line. The target stays empty, as it was before the move.
					for (int i = 0; i < saveList4.size(); i++) {
						Node node = saveList4.get(i);
						A[node.getI()][node.getJ()] = current_ball;
						delGetRandom(getIndex(node.getI(),node.getJ()));
					}
					score = score - 10;
					break;
			case 3: 
					// Case 3 list is the target, the three added cells and the source, then the
					// cleared line cells that were none of those. The first four are emptied, the
					// source regains current_ball, and the rest regain the line colour
					// ball_id_long.
					for (int i = 0; i < saveList4.size(); i++) {
						Node node = saveList4.get(i);
						if (i < 4) {
							// Cells that the line emptied are back in the pool already.
							if (A[node.getI()][node.getJ()] != 0)
								addGetRandom(getIndex(node.getI(),node.getJ()));
							A[node.getI()][node.getJ()] = 0;
						} else {
							if (i == 4) {
								A[node.getI()][node.getJ()] = current_ball;
							} else {
								A[node.getI()][node.getJ()] = ball_id_long;
								
							}
							delGetRandom(getIndex(node.getI(),node.getJ()));
						}
					}
					score = score - 10;
					break;
			default:
				break;
			}
			
			// A new PlayMp3 is built for each undo sound, unlike the press, line and end sounds,
			// which init builds once.
			if (sound == 1) {
				playMp3undo = new PlayMp3(context, R.raw.move);
				playMp3undo.startMp3();
			}
			
			// The lowered score and the restored board are shown through a message queued to
			// scoreHandler.
			threadMsgLine("OK");
		}

	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event) {
		// While a move walks on the background thread, touches are ignored, so the board, the pool
		// and the undo list change on one thread at a time.
		if (background != null && background.isAlive()) return true;
        // With fewer than three free cells there is no room for the next three balls. Every touch
        // then only reports the score to the listener, and the board no longer changes.
        if(get_random.length < 3) {
        	if(mOnRemoveImage!=null) mOnRemoveImage.setScore(score);
        } else {
        	int action = event.getAction() ; 
        	touchX = event.getX(); touchY = event.getY();
        	// Touches below or right of the 9 cells (the rest of the square when width is not a
        	// multiple of 9) are turned into an action no case matches, so they are ignored.
        	if(touchY>=MAX*xRect || touchX>=MAX*xRect) action=-100000;
        	switch (action) { 
        	case MotionEvent.ACTION_DOWN: 
        		break;
        	case MotionEvent.ACTION_UP: 
        		System.out.println("ACTION_UP");
        		count++;
        		if (check_touch_or_move==false) {
        			// The cell is the touch point divided by the cell size. With xRect 120, a
        			// touch at (250, 130) gives column 2, row 1. A is indexed row first, so
        			// index_y comes first.
        			index_x=((int)touchX/xRect);
        			index_y=((int)touchY/xRect);
        			if(A[index_y][index_x]==0)
        			{
        				if(check_has_ball==true)
        				{
        					xTemp[1]=index_x;
        					yTemp[1]=index_y;
        					check_has_ball=false;
        					check_draw=true;
        					check_draw_circle=false;
        				}
        			}	
        			else
        			{
        				// Tapping any ball makes it the source and redraws it ringed, even when
        				// another ball was already selected.
        				xTemp[0]=index_x;
        				yTemp[0]=index_y;
        				check_has_ball=true;
        				check_draw_circle=true;
        				invalidate();
        			}			
        		}
        		check_touch_or_move=false;		
        		if(sound == 1) playMp3Press.startMp3();
        		break; 
        	case MotionEvent.ACTION_MOVE: 
        		check_touch_or_move=true;
        		break;	

        	}
        	// Runs once per target tap. check_has_ball is cleared, so the next tap must select a
        	// ball again.
        	if (check_draw == true) {
        		check_draw=false;
        		check_has_ball=false;		
        		System.out.println("invalidate");
        		Node n1 = new Node(yTemp[0], xTemp[0]);
        		Node n2 = new Node(yTemp[1], xTemp[1]);
        		// Engine looks for a path from the selected ball to the target across the board.
        		search.setData(A, MAX, MAX, n1, n2);
        		result = search.Search();
        		if (result == Engine.SUCCESS) {
        			saveList4 = new ArrayList<Node>();
        			// Counts the new move so undoBall may run once for it; a target with no path
        			// is no move and leaves the last one to undo.
        			count_the_undo++;
        			path = search.getPath();
        			// The pool is updated before the walk: the target counts as filled and the
        			// source as free. The three cells picked next can therefore include the source
        			// but never the target.
        			int u1 = getIndex(yTemp[0], xTemp[0]);
        			int u2 = getIndex(yTemp[1], xTemp[1]);
        			delGetRandom(u2);
        			addGetRandom(u1);
        			// The cells for the next three balls are picked and taken out of the pool now.
        			// The move thread puts them back if the move makes a line.
        			xA = get3Index(MAX);
        			// current_ball keeps the moving colour for the walk and for undo.
        			current_ball=A[yTemp[0]][xTemp[0]];
        			move(path);
        		} else {
        			invalidate();
        		}
        		
        	}
        }
        return true; 
    } 

	/**
	 * Returns the cell number for a row and column, read from Temp1, which is the same array as
	 * Temp. Row 2, column 3 gives 22; coordinates off the board give 0.
	 */
	public int getIndex(int row,int col){
		int resu = 0;
		for (int i = 0; i < MAX; i++) {
			for (int j = 0; j < MAX; j++) {
				if (i == row && j == col) {
					resu = Temp1[i][j];
				}
			}
		}
		return resu;
	}
	
	/**
	 * Appends one cell number to the pool by building an array one longer. It does not check for
	 * duplicates, so callers add only cells that have just become free.
	 */
	public void addGetRandom(int index) {
		int[] temp= new int[get_random.length+1];
		for(int i = 0;i<get_random.length;i++){
			temp[i] = get_random[i];
		}
		temp[get_random.length] = index;
		get_random = temp;
	}
	/**
	 * Copies the pool, skipping every entry equal to index, into an array one shorter. index must
	 * be in the pool exactly once: if it is absent, copying every entry overruns the shorter array
	 * and throws.
	 */
	public void delGetRandom(int index) {
		int[] temp= new int[get_random.length-1];
		int k = 0;
		for (int i = 0; i < get_random.length; i++) {
			if (get_random[i] != index) {
				temp[k] = get_random[i];
				k++;
			}
		}
		get_random = temp;
	}
	/**
	 * Paints a grey backdrop, then the board bitmap scaled into a width-by-width square at the top
	 * left, then a Ball for each non-empty cell at its row and column with cell size xRect. While
	 * check_draw_circle is set, the selected source ball is drawn with drawCircle; every other
	 * ball is drawn with draw.
	 */
	@SuppressLint("DrawAllocation")
	@Override 
    protected void onDraw(Canvas canvas) { 
		canvas.drawColor(Color.rgb(192, 192, 192));
		Rect dest = new Rect(0, 0, width, width); 
		Paint paint = new Paint(); 
		paint.setFilterBitmap(true); 
		canvas.drawBitmap(bmp, null, dest, paint);
		for (int i = 0; i < MAX; i++) {
			for (int j = 0; j < MAX; j++) {
				if(A[i][j]!=0){
	    			if (check_draw_circle == true && i == yTemp[0] && j == xTemp[0]) {
	    				ball = new Ball(context);
						ball.setVisible(true);
						ball.setPosition(new Node(i, j));
						ball.setType(getResID(A[i][j]));
						ball.setXRect(xRect);
						ball.drawCircle(canvas); 
	    			} else {
	    				ball = new Ball(context);
	    				ball.setVisible(true);
	    				ball.setPosition(new Node(i, j));
	    				ball.setType(getResID(A[i][j]));
	    				ball.setXRect(xRect);
	    				ball.draw(canvas); 
	    			}
	    		}
	    	}
	    }
		super.onDraw(canvas); 
	}
	

	/**
	 * Animates the ball along list on a new thread, then settles the turn. It clears a line or
	 * adds three new balls, updates score and pool, and fills saveList4 and type_undo for
	 * undoBall. Each step waits 150 ms and posts a redraw. onTouchEvent ignores input while this
	 * thread is alive, and undoBall waits until it ends.
	 */
	private void move(final ArrayList<Node> list) {
		background = new Thread(new Runnable(){
			public void run() {
		    	int m1 = 0, m2 = 0;
				int n = list.size();
				for (int i = 0; i < n; i++) {
					try {
						Thread.sleep(150);
					} catch (InterruptedException e1) {
						Toast.makeText(context, "loi sleep ", Toast.LENGTH_SHORT).show(); 
					}
					// On the last step the moved colour goes to the target in yTemp/xTemp, and the
					// cell painted on the step before, kept in m1 and m2, is emptied.
					if (i==n-1) {
						for (int k = 0; k < MAX; k++) {
							for (int j = 0; j < MAX; j++) {
								if (k == yTemp[1] && j == xTemp[1] ) {
									A[k][j] = current_ball;	
									A[m1][m2] = 0;
								}
							}
						}
						if(sound == 1) playMp3End.startMp3();
					} else {
						// Every other step paints the colour at node i and clears node i-1, so the
						// ball shows in one cell at a time.
						for (int k = 0; k < MAX; k++) {
							for (int j = 0; j < MAX; j++) {
								if (k == list.get(i).getI() && j == list.get(i).getJ() ) {
									A[k][j] = current_ball;
									m1 = k;
									m2 = j;
								}
								if(i>0 && k == list.get(i-1).getI() && j == list.get(i-1).getJ()) {
									A[k][j] = 0;	
								}		
							}
						}
					}
					// Board changes are posted to moveHandler so the redraw happens on the view's
					// thread.
					threadMsg("OK");
				}
				// The moved ball made a line. Its five cells, taken from point5, are emptied and
				// returned to the pool, ten points are added, and no new balls come this turn.
				if(checkScore(A))
				{
					check_add_3ball=true;
						
 						score=score+10;
						try {
							Thread.sleep(130);
						int[] index_score=new int[5];
						
						int l=0;
						// k steps by two through point5's ten entries, reading one row/column pair
						// per pass.
						for (int k = 0; k < 10; k++,k++) {
							index_score[l]=getIndex(point5[k], point5[k+1]);
							A[point5[k]][point5[k+1]]=0;
							l++;
						}
						for (int m = 0; m < 5; m++) {
							addGetRandom(index_score[m]);
						}
						for (int m = 0; m < point5.length; m++) {
							System.out.print(point5[m]+" ");
						}
						if(sound == 1) playMp3Line.startMp3();
						
						threadMsgLine("OK");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				// The move made no line, so the three picked cells get the preview colours and new
				// preview colours are drawn.
				if (check_add_3ball==false) {
					xA1=getPos(xA[0]);
			        xA2=getPos(xA[1]);
			        xA3=getPos(xA[2]);
					int u=0;
					for(int i=0;i<MAX;i++){
						for(int j=0;j<MAX;j++){
							// Cells are met in row-major order, so ball_color[u] goes to the
							// picked cells sorted by position, not in the order they were picked.
							if((i==xA1[0]&&j==xA1[1])||(i==xA2[0]&&j==xA2[1])||(i==xA3[0]&&j==xA3[1])){
								A[i][j]=ball_color[u];
								u++;
							}
						}
					}
					
					index3=r.nextInt(7)+1;
					ball_color[0]=index3;
					index3=r.nextInt(7)+1;
					ball_color[1]=index3;
					index3=r.nextInt(7)+1;
					ball_color[2]=index3;
					// New preview colours are picked, so moveHandler refreshes the preview images.
					threadMsg("CANCEL");
					// The added balls may complete a line. Its cells are cleared for ten points
					// and are recorded after the five fixed entries that undo case 3 reads first.
					if(checkScore(A))
					{
	 					score=score+10;
	 					try {
							Thread.sleep(130);
	 					saveList4.add(new Node(yTemp[1], xTemp[1]));
	 					saveList4.add(new Node(xA1[0], xA1[1]));
	 					saveList4.add(new Node(xA2[0], xA2[1]));
	 					saveList4.add(new Node(xA3[0], xA3[1]));
	 					saveList4.add(new Node(yTemp[0], xTemp[0]));
							int[] index_score=new int[5];
							
							int l=0;
							// Read before the loop empties these cells, because undo refills them
							// with this colour.
							ball_id_long = A[point5[0]][point5[1]];
							for (int k = 0; k < 10; k++,k++) {
								index_score[l]=getIndex(point5[k], point5[k+1]);
								A[point5[k]][point5[k+1]]=0;
								// Cells that were new balls, and the target, are left out here; undo
								// empties them through their own entries.
								if ((!(point5[k]==xA1[0] && point5[k+1]==xA1[1])) && (!(point5[k]==xA2[0] && point5[k+1]==xA2[1])) && (!(point5[k]==xA3[0] && point5[k+1]==xA3[1]))
										&& (!(point5[k]==yTemp[1] && point5[k+1]==xTemp[1]))) {
									saveList4.add(new Node(point5[k], point5[k+1]));
								}
								l++;
							}
							for (int m = 0; m < 5; m++) {
								addGetRandom(index_score[m]);
							}
							for (int m = 0; m < point5.length; m++) {
								System.out.print(point5[m]+" ");
							}
							if(sound == 1) playMp3Line.startMp3();
							
							threadMsgLine("OK");
	 					} catch (InterruptedException e) {
							e.printStackTrace();
						}
	 					type_undo = 3;
	 					threadMsgLine("OK");
					} else {
						// No line at all: the list is the target, the three added cells and the
						// source, for undo case 1.
						saveList4.add(new Node(yTemp[1], xTemp[1]));
	 					saveList4.add(new Node(xA1[0], xA1[1]));
	 					saveList4.add(new Node(xA2[0], xA2[1]));
	 					saveList4.add(new Node(xA3[0], xA3[1]));
	 					saveList4.add(new Node(yTemp[0], xTemp[0]));
						type_undo = 1;
					}
				}else {
					// The moved ball made a line, so the three cells picked for new balls stay
					// empty and go back to the pool.
					addGetRandom(xA[0]);
					addGetRandom(xA[1]);
					addGetRandom(xA[2]);
					check_add_3ball=false;
					saveList4.add(new Node(yTemp[0], xTemp[0]));
					// The target is left out of the list. It was empty before the move, so undo
					// case 2 leaves it empty.
					for (int k = 0; k < 10; k++,k++) {
						if ((!(point5[k]==yTemp[1] && point5[k+1]==xTemp[1])))
							saveList4.add(new Node(point5[k], point5[k+1]));
					}
					type_undo = 2;
				}
			}
			// Works like threadMsgLine but queues to moveHandler, so the board redraw, and on
			// CANCEL the preview images, update on the view's thread.
			private void threadMsg(String msg) {
		        if (!msg.equals(null) && !msg.equals("")) {
		            Message msgObj = moveHandler.obtainMessage();
		            Bundle b = new Bundle();
		            b.putString("message", msg);
		            msgObj.setData(b);
		            moveHandler.sendMessage(msgObj);
		        }
		    }
	    });
	    background.start(); 
	    result = 0;
	}
	 
	

	
	/**
	 * Returning false lets each touch go on to onTouchEvent, where the game handles it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	// looks for five equal balls in a row, a column or a diagonal; their cells are kept in point5 as row/column pairs
	public boolean checkScore(int[][] b)
	{
		// check ends true only after a jump out of loop. When the scan finishes without one, the
		// last cell tried leaves it false, whether that cell was empty or held no line.
		boolean check=true;
		int[] temp=new int[10];
		loop:
		for (int i=0;i<MAX;i++) {
			for (int j=0;j<MAX;j++) {
				if(b[i][j]!=0)
				{
					check=true;
					int k;
					// Rows are tested first. From column 5 on, only the four cells to the left are
					// compared; below column 4, only the four to the right; at column 4, both
					// sides. This keeps every test inside columns 0 to 8. Because the scan runs
					// row by row, a run is met at its leftmost ball: columns 2 to 6 are found from
					// column 2 looking right.
					if (j>4) {	
						for (k=j-1;k>j-5;k--) {
							if (b[i][k]!=b[i][j]) {
								check=false;
								break;
							}
						}
						if (check) {
								// The five cells are stored from column j leftward as row/column
								// pairs. For example, i=2, j=6 gives 2,6,2,5,2,4,2,3,2,2.
								int l=j;
								for (k = 0; k < 10; k++,k++) {
									temp[k]=i;
									temp[k+1]=l;
									l--;
								}
								break loop;
						}
					}
					else {
						if (j==4) {
							for (k=j-1;k>j-5;k--) {
								if (b[i][k]!=b[i][j]) {
									check=false;
									break;
								}
							}
							if (check) {
								int l=j;
								for (k = 0; k < 10; k++,k++) {
									temp[k]=i;
									temp[k+1]=l;
									l--;
								}
								break loop;
							}
							if (check==false) {	
								check=true;
								for (k=j+1;k<j+5;k++) {
									if (b[i][k]!=b[i][j]) {
										check=false;
										break;
									}
								}
								if (check) {
									int l=j;
									for (k = 0; k < 10; k++,k++) {
										temp[k]=i;
										temp[k+1]=l;
										l++;
									}
									break loop;
								}
							}
						}
						else {
							for (k=j+1;k<j+5;k++) {
								if (b[i][k]!=b[i][j]) {
									check=false;
									break;
								}
							}
							if (check) {
								int l=j;
								for (k = 0; k < 10; k++,k++) {
									temp[k]=i;
									temp[k+1]=l;
									l++;
								}
								break loop;
							}
						}
					}
					// Columns follow the same rule using rows: above row 4 look down, below it
					// look up, and at row 4 look both ways.
					if (check==false) {
						check=true;
						if (i>4) {
							for (k=i-1;k>i-5;k--) {
								if (b[k][j]!=b[i][j]) {
									check=false;
									break;
								}
							}
							if (check) {
								int l=i;
								for (k = 0; k < 10; k++,k++) {
									temp[k]=l;
									temp[k+1]=j;
									l--;
								}
								break loop;
							}
						}
						else {
							if (i==4) {
								for (k=i-1;k>i-5;k--) {
									if (b[k][j]!=b[i][j]) {
										check=false;
										break;
									}
								}
								if (check) {
									int l=i;
									for (k = 0; k < 10; k++,k++) {
										temp[k]=l;
										temp[k+1]=j;
										l--;
									}
									break loop;
								}
								if (check==false) {
									check=true;
									for (k=i+1;k<i+5;k++) {
										if (b[k][j]!=b[i][j]) {
											check=false;
											break;
										}
									}
									if (check) {
										int l=i;
										for (k = 0; k < 10; k++,k++) {
											temp[k]=l;
											temp[k+1]=j;
											l++;
										}
										break loop;
									}
								}
							}
							else {
								for (k=i+1;k<i+5;k++) {
									if (b[k][j]!=b[i][j]) {
										check=false;
										break;
									}
								}
								if (check) {
									int l=i;
									for (k = 0; k < 10; k++,k++) {
										temp[k]=l;
										temp[k+1]=j;
										l++;
									}
									break loop;
								}
							}
						}
					}
					// Diagonals depend on which quadrant holds (i, j). Each case compares only the
					// directions that leave four more steps on the board, and the centre cell (4,
					// 4) tries all four.
					if (check==false) {
						check=true;
						if ((i>4 && j>4)) {
							int l=j;
							for (k=i-1;k>i-5;k--) {
								l--;
								if (b[k][l]!=b[i][j]) {
									check=false;
									break;
								}
							}
							if (check) {
									int m=i;
									int n=j;
									for (k = 0; k < 10; k++,k++) {
										temp[k]=m;
										temp[k+1]=n;
										m--;
										n--;
									}
								break loop;
							}
						}
						else { 
							if (i<4 && j<4) {
								int l=j;
								for (k=i+1;k<i+5;k++) {
									l++;
									if (b[k][l]!=b[i][j]) {
										check=false;
										break;
									}
								}
								if (check) {
										int m=i;
										int n=j;
										for (k = 0; k < 10; k++,k++) {
											temp[k]=m;
											temp[k+1]=n;
											m++;
											n++;
										}
									break loop;
								}
							}
							else {
								if (i==4 && j<4) {
									int l=j;
									for (k=i-1;k>i-5;k--) {
										l++;
										if (b[k][l]!=b[i][j]) {
											check=false;
											break;
										}
									}
									if (check) {
											int m=i;
											int n=j;
											for (k = 0; k < 10; k++,k++) {
												temp[k]=m;
												temp[k+1]=n;
												m--;
												n++;
											}
										break loop;
									}
									if (check==false) {
										check=true;
										int o=j;
										for (k=i+1;k<i+5;k++) {
											o++;
											if (b[k][o]!=b[i][j]) {
												check=false;
												break;
											}
										}
										if (check) {
												int n=i;
												int m=j;
												for (k = 0; k < 10; k++,k++) {
													temp[k]=n;
													temp[k+1]=m;
													n++;
													m++;
												}
											break loop;
										}
									}
								}
								else {
									if (i==4 && j>4) {
										int l=j;
										for (k=i-1;k>i-5;k--) {
											l--;
											if (b[k][l]!=b[i][j]) {
												check=false;
												break;
											}
										}
										if (check) {
											int m=i;
											int n=j;
											for (k = 0; k < 10; k++,k++) {
												temp[k]=m;
												temp[k+1]=n;
												m--;
												n--;
											}
											break loop;
										}
										if (check==false) {
											check=true;
											int o=j;
											for (k=i+1;k<i+5;k++) {
												o--;
												if (b[k][o]!=b[i][j]) {
													check=false;
													break;
												}
											}
											if (check) {
												int n=i;
												int m=j;
												for (k = 0; k < 10; k++,k++) {
													temp[k]=n;
													temp[k+1]=m;
													n++;
													m--;
												}
												break loop;
											}
										}
									}
									else{
										if (i<4 && j==4) {
											int l=j;
											for (k=i+1;k<i+5;k++) {
												l++;
												if (b[k][l]!=b[i][j]) {
													check=false;
													break;
												}
											}
											if (check) {
												int m=i;
												int n=j;
												for (k = 0; k < 10; k++,k++) {
													temp[k]=m;
													temp[k+1]=n;
													m++;
													n++;
												}
												break loop;
											}
											if (check==false) {
												check=true;
												int o=j;
												for (k=i+1;k<i+5;k++) {
													o--;
													if (b[k][o]!=b[i][j]) {
														check=false;
														break;
													}
												}
												if (check) {
													int n=i;
													int m=j;
													for (k = 0; k < 10; k++,k++) {
														temp[k]=n;
														temp[k+1]=m;
														n++;
														m--;
													}
												break loop;
												}
											}
										}
										else{
											if (i>4 && j==4) {
												int l=j;
												for (k=i-1;k>i-5;k--) {
													l--;
													if (b[k][l]!=b[i][j]) {
														check=false;
														break;
													}
												}
												if (check) {
													int m=i;
													int n=j;
													for (k = 0; k < 10; k++,k++) {
														temp[k]=m;
														temp[k+1]=n;
														m--;
														n--;
													}
													break loop;
												}
												if (check==false) {
													check=true;
													int o=j;
													for (k=i-1;k>i-5;k--) {
														o++;
														if (b[k][o]!=b[i][j]) {
															check=false;
															break;
														}
													}
													if (check) {
														int n=i;
														int m=j;
														for (k = 0; k < 10; k++,k++) {
															temp[k]=n;
															temp[k+1]=m;
															n--;
															m++;
														}
														break loop;
													}
												}
											}
											else {
												if (i==4 && j==4) {
													int l=j;
													for (k=i-1;k>i-5;k--) {
														l--;
														if (b[k][l]!=b[i][j]) {
															check=false;
															break;
														}
													}
													if (check) {
														int m=i;
														int n=j;
														for (k = 0; k < 10; k++,k++) {
															temp[k]=m;
															temp[k+1]=n;
															m--;
															n--;
														}
														break loop;
													}
													if (check==false) {
														check=true;
														int o=j;
														for (k=i+1;k<i+5;k++) {
															o++;
															if (b[k][o]!=b[i][j]) {
																check=false;
																break;
															}
														}
														if (check) {
															int n=i;
															int m=j;
															for (k = 0; k < 10; k++,k++) {
																temp[k]=n;
																temp[k+1]=m;
																n++;
																m++;
															}
														break loop;
														}
													}
													if (check==false) {
														check=true;
														int p=j;
														for (k=i-1;k>i-5;k--) {
															p++;
															if (b[k][p]!=b[i][j]) {
																check=false;
																break;
															}
														}
														if (check) {
															int m=i;
															int n=j;
															for (k = 0; k < 10; k++,k++) {
																temp[k]=m;
																temp[k+1]=n;
																m--;
																n++;
															}
														break loop;
														}
													}
													if (check==false) {
														check=true;
														int q=j;
														for (k=i+1;k<i+5;k++) {
															q--;
															if (b[k][q]!=b[i][j]) {
																check=false;
																break;
															}
														}
														if (check) {
															int m=i;
															int n=j;
															for (k = 0; k < 10; k++,k++) {
																temp[k]=m;
																temp[k+1]=n;
																m++;
																n--;
															}
														break loop;
														}
													}
												}
												else {
													// Rows 5 to 8 with columns 0 to 3 can only reach up
													// and to the right. The last else covers rows 0 to 3
													// with columns 5 to 8, looking down and to the left.
													if ((i>4 && j<4)) {
														int l=j;
														for (k=i-1;k>i-5;k--) {
															l++;
															if (b[k][l]!=b[i][j]) {
																check=false;
																break;
															}
														}
														if (check) {
															int m=i;
															int n=j;
															for (k = 0; k < 10; k++,k++) {
																temp[k]=m;
																temp[k+1]=n;
																m--;
																n++;
															}
															break loop;
														}
													}
													else{
														int l=j;
														for (k=i+1;k<i+5;k++) {
															l--;
															if (b[k][l]!=b[i][j]) {
																check=false;
																break;
															}
														}
														if (check) {
															int m=i;
															int n=j;
															for (k = 0; k < 10; k++,k++) {
																temp[k]=m;
																temp[k+1]=n;
																m++;
																n--;
															}
															break loop;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				else {
					// An empty cell starts no line.
					check=false;
				}
			}
		}
		// point5 is replaced even when no line was found, and then holds ten zeros. Only five
		// cells are ever kept, so in a run of six the sixth ball stays on the board.
		point5=temp;
		return check;
	}
	
	public void setShareLogin(SharedPreferences share) {
		shareLogin = share;
	}
	
	/**
	 * Only stores the string. The preference is read in init during construction, so this call
	 * alone doesn't change the board.
	 */
	public void setContinueGame(String game) {
		game_continue = game;
	}
	
	/**
	 * Sets score without refreshing the score text.
	 */
	public void setScore(int score) {
		this.score = score;
	}
	
	/**
	 * Writes the three preview digits, then the 81 cells row by row, one digit each because codes
	 * run 0 to 7. Previews 3, 1, 7 give an 84-character string starting with 317, which init
	 * parses back. commit writes synchronously.
	 */
	public void saveGame() {
		String saveString="";
		saveString = String.valueOf(ball_color[0])+String.valueOf(ball_color[1])+String.valueOf(ball_color[2]);
		for (int i = 0; i < MAX; i++) {
			for (int j = 0; j < MAX; j++) {
				saveString += String.valueOf(A[i][j]);
			}
		}
		
		SharedPreferences.Editor editor = shareLogin.edit();
		editor.putString("game",saveString);
		editor.putInt("score", score);
		editor.commit();
	}
	
	
	
	/**
	 * Listener that receives the final score when a touch arrives while fewer than three cells are
	 * free.
	 */
	public interface OnRemoveImage {
		public void setScore(int score);
	}
}
