/*
 * Holds one ranking row as three strings, rank, name and score, so numbers stay as text here.
 */
package com.quiz.bean;

public class Ranking {
	public String rank;
	public String name;
	public String score;

	public String getRank() {
		return this.rank;
	}
	public void setRank(String setRank) {
		this.rank = setRank;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String setName) {
		this.name = setName;
	}
	public String getScore() {
		return this.score;
	}
	public void setScore(String setScore) {
		this.score = setScore;
	}
}
