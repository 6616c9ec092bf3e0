/*
 * Holds a quiz title in a public field with a getter.
 */
package com.quiz.bean;

public class Quizzes {
	public String quiz_title;

	public String getQuiz_title() {
		return this.quiz_title;
	}
}
