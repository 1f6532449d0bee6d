/*
 * Finds a shortest four-way path between two grid cells by breadth-first search, where any nonzero
 * cell is blocked. setData or setInput loads the grid and endpoints into visited, Search expands
 * from src until it reaches des, and getPath follows parent links back. Search consumes visited,
 * so each search needs a fresh load.
 */
package com.raldevex.line98.util;

import java.util.ArrayList;

public class Engine {
	
	public static final int SUCCESS  =1;
	public static final int NOT_FOUND=2;
	
	private int [][] visited;
	private int [][] grid;
	private Node result;
	private Node src;
	private Node des;
	private int rowMax;
	private int colMax;
	private boolean searchStatus;
	private ArrayList<Node> list;
	
	public Engine() {
		// Built-in 9x9 board with src at row 7, column 1 and des at row 3, column 7.
		grid = new int [][]{
					{0,1,0,1,1,0,0,0,1},	
					{0,0,0,0,0,0,0,0,1},	
					{0,0,1,1,1,1,0,0,1},	
					{0,0,0,1,0,0,0,4,1},
					{0,0,1,1,0,1,0,0,1},	
					{0,1,0,0,0,1,1,0,1},	
					{0,1,0,1,0,0,0,0,1},	
					{0,5,0,1,1,0,1,0,1},	
					{0,0,0,0,0,0,1,1,1},};
		result = null;
		src    = new Node(7,1);
		des    = new Node(3,7);
		list   = new ArrayList<Node>();
		colMax = 9; 
		rowMax = 9;
		
		visited = new int[rowMax][colMax];
		for(int i = 0; i < rowMax; i++){
			for(int j = 0; j < colMax; j++){
				visited[i][j] = grid[i][j];				
			}
		}
		// The destination cell holds 4, so it is opened here or the search could never enter it;
		// setData does not do this, so its des cell must already be 0.
		visited[des.getI()][des.getJ()] = 0;
		searchStatus = false;
	}
	
	public void setData(int [][] grid,int rowMax,int colMax,Node src,Node des){
		// Arrays are replaced only on a size change; setInput passes this.grid at its own size, so
		// it copies onto itself.
		if((this.rowMax != rowMax) || (this.colMax != colMax)){			
			this.rowMax = rowMax;
			this.colMax = colMax;
			this.grid  = new int[rowMax][colMax];
			visited = new int[rowMax][colMax];
		}
		for(int i = 0;i < rowMax;i++){
			for(int j = 0; j < colMax;j++){
				this.grid[i][j]    = grid[i][j];
				this.visited[i][j] = grid[i][j];
			}
		}
		this.src.copyFrom(src);
		this.des.copyFrom(des);
	}
	
	public void setInput(Node src,Node des){
		// Loads the same grid again, which clears the marks of the last search.
		setData(grid, rowMax, colMax, src, des);
	}
	
	// Breadth-first search from src to des over the free cells
	public int Search(){
		// On success step is returned, which stays 1 and equals SUCCESS.
		int step = 1;
		list.clear();
		Node tmp = this.src;
		list.add(tmp);		
		while(list.size() > 0){
			tmp = list.get(0);
			list.remove(0);
			if(tmp.isSameCell(des)){
				result = tmp;
				searchStatus = true;
				// visited is not reset, so another Search needs setData or setInput first.
				return step;
			}
			pushSubNodeToQueue(tmp);
		}
		searchStatus = false;
		return NOT_FOUND;
	}
	
	// Queues the free, unvisited neighbours (up, left, down, right) of Q
	private void pushSubNodeToQueue(Node Q){
		int j; int i;
		i = Q.getI()-1;
		if(i >= 0 && visited[i][Q.getJ()] == 0){
			Node NEW = new Node(i,Q.getJ());
			NEW.setParent(Q);
			list.add(NEW);				
			visited[i][Q.getJ()] = 1;
		}
		j = Q.getJ()-1;
		if(j >= 0 && visited[Q.getI()][j] == 0){				
			Node NEW = new Node(Q.getI(),j);
			NEW.setParent(Q);
			list.add(NEW);
			visited[Q.getI()][j] = 1;
		}
		i = Q.getI()+1;
		if(i < rowMax && visited[i][Q.getJ()] == 0){
			Node NEW = new Node(i,Q.getJ());
			NEW.setParent(Q);
			list.add(NEW);
			visited[i][Q.getJ()] = 1;
		}
		j = Q.getJ()+1;
		if(j < colMax && visited[Q.getI()][j] == 0){
			Node NEW = new Node(Q.getI(),j);
			NEW.setParent(Q);
			list.add(NEW);
			visited[Q.getI()][j] = 1;
		}
	}
	@SuppressWarnings("null")
	public ArrayList<Node> getPath(){		
		if(searchStatus == true){
			int i,j;
			Node tmp = result;
			list.clear();
			list.add(0,tmp);
			// Prepending each parent puts src first and des last. Every cell but des is set to 2
			// in grid, so the next setInput blocks them; for src, a, des the list is [src, a, des]
			// and src and a become 2.
			while(tmp.getParent() != null){
				tmp = tmp.getParent();
				list.add(0, tmp);			
				i = tmp.getI();
				j = tmp.getJ();
				grid[i][j] = 2;	
			}
			// A copy, because the next Search clears list.
			return new ArrayList<Node>(list);
		}
		return null;
	}

}
