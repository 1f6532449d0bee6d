package com.raldevex.line98.util;

/**
 * One grid cell, row i and column j; parent links the cell Engine reached it from, so the path
 * can be walked back to the source.
 */
public class Node {

	private int i;
	private int j;
	private Node parent;

	public Node() {
	}

	public Node(int i, int j) {
		this.i = i;
		this.j = j;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public int getJ() {
		return j;
	}

	public void setJ(int j) {
		this.j = j;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * True when both nodes stand on the same cell, whatever their parents.
	 */
	public boolean isSameCell(Node other) {
		return i == other.i && j == other.j;
	}

	/**
	 * Takes the cell of other; the parent link is left as it is.
	 */
	public void copyFrom(Node other) {
		i = other.i;
		j = other.j;
	}
}
