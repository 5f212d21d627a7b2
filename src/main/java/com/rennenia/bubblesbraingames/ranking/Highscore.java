package com.rennenia.bubblesbraingames.ranking;

/**
 * One stored score: the row id, the player's name and the score as text.
 */
public class Highscore {

	private int id;
	private String name;
	private String value;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
