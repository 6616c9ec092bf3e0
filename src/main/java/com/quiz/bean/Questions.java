/*
 * Holds one quiz question: its id, text, correct option, type, scoring, difficulty, resource
 * reference and timing, plus the list of Answers offered for it. Every field is public and also
 * has a getter and setter, so callers may set values either way; nothing is validated.
 */
package com.quiz.bean;

import java.util.ArrayList;

public class Questions {
	public int questionID;
	public String questionDesc;
	public String correct_option;
	public int questionType; 
	public String questionScoreType;
	public int questionMaxScore;
	public int questionDifficultyLevel;
	public String questionResourceUrl ;
	public int questionMaxTime;
	/**
	 * Null until set; the getter returns this same list, so a caller's changes to it alter the
	 * question.
	 */
	public ArrayList<Answers> que_answer_options;
	public String resource_ref;
	

	
	public ArrayList<Answers> getQue_answer_options() {
		return que_answer_options;
	}

	public void setQue_answer_options(ArrayList<Answers> que_answer_options) {
		// Stores the caller's list itself, not a copy.
		this.que_answer_options = que_answer_options;
	}
	public String getResource_ref() {
		return resource_ref;
	}

	public void setResource_ref(String resource_ref) {
		this.resource_ref = resource_ref;
	}

	/**
	 * Leaves every int at 0 and every string and the list at null, so a fresh question reads id 0
	 * and has no options list.
	 */
	public Questions() {
		
	}

	public int getQuestionID() {
		return this.questionID;
	}
	public void setQuestionID(int setQuestionID) {
		this.questionID = setQuestionID;
	}
	public String getQuestionDesc() {
		return this.questionDesc;
	}
	public void setQuestionDesc(String setQuestionDesc) {
		this.questionDesc = setQuestionDesc;
	}
	public String getCorrect_option() {
		return this.correct_option;
	}
	public void setCorrect_option(String setCorrect_option) {
		this.correct_option = setCorrect_option;
	}
	public int getQuestionType() {
		return this.questionType;
	}
	public void setQuestionType(int setQuestionType) {
		this.questionType = setQuestionType;
	}
	public String getQuestionScoreType() {
		return this.questionScoreType;
	}
	public void setQuestionScoreType(String setQuestionScoreType) {
		this.questionScoreType = setQuestionScoreType;
	}
	public int getQuestionMaxScore() {
		return this.questionMaxScore;
	}
	public void setQuestionMaxScore(int setQuestionMaxScore) {
		this.questionMaxScore = setQuestionMaxScore;
	}
	public int getQuestionDifficultyLevel() {
		return this.questionDifficultyLevel;
	}
	public void setQuestionDifficultyLevel(int setQuestionDifficultyLevel) {
		this.questionDifficultyLevel = setQuestionDifficultyLevel;
	}
	
	public String getQuestionResourceUrl() {
		return this.questionResourceUrl;
	}
	public void setQuestionResourceUrl(String setQuestionResourceUrl) {
		this.questionResourceUrl = setQuestionResourceUrl;
	}
	public int getQuestionMaxTime() {
		return this.questionMaxTime;
	}
	public void setQuestionMaxTime(int setQuestionMaxTime) {
		this.questionMaxTime = setQuestionMaxTime;
	}
}
