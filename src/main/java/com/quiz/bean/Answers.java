/*
 * Holds one answer option of a question: its question and answer ids, its text, an int flag and a
 * boolean mark, each a public field with a getter and a setter.
 */
package com.quiz.bean;

public class Answers {
	public int question_id;
	public int answer_id;
	public String ans_desc;
	/**
	 * DownloadTopicTest expects 1 here on the right option and 0 on every other one.
	 */
	public int ans_is_answ;
	public boolean correct_ans;

	public int getQuestion_id() {
		return this.question_id;
	}
	public void setQuestion_id(int setQuestion_id) {
		this.question_id = setQuestion_id;
	}
	public int getAnswer_id() {
		return this.answer_id;
	}
	public void setAnswer_id(int setAnswer_id) {
		this.answer_id = setAnswer_id;
	}
	public String getAns_desc() {
		return this.ans_desc;
	}
	public void setAns_desc(String setAns_desc) {
		this.ans_desc = setAns_desc;
	}
	public int getAns_is_answ() {
		return this.ans_is_answ;
	}
	public void setAns_is_answ(int setAns_is_answ) {
		this.ans_is_answ = setAns_is_answ;
	}
	public boolean getCorrect_ans() {
		return this.correct_ans;
	}
	public void setCorrect_ans(boolean setCorrect_ans) {
		this.correct_ans = setCorrect_ans;
	}
}
