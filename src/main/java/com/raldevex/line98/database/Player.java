package com.raldevex.line98.database;

/**
 * One saved score: the player's name, home (stored as Address) and score; id is the table's row
 * id.
 */
public class Player {

	private int id;
	private String name;
	private String address;
	private int score;

	public Player() {
	}

	public Player(String name, String address, int score) {
		this.name = name;
		this.address = address;
		this.score = score;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
