package com.velmerix.galnonex.data.objects;

import java.io.Serializable;

/**
 * A question with three answers, numbered 1 to 3; good is the right one and givenAnswer the one
 * the player chose.
 */
public class QuizzQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String question;
	private String first;
	private String second;
	private String third;
	private int good;
	private int givenAnswer;

	public boolean isGoodAnswer(int answer) {
		return answer == good;
	}

	public String getQuestion() { return question; }
	public String getFirst() { return first; }
	public String getSecond() { return second; }
	public String getThird() { return third; }
	public int getGood() { return good; }
	public int getGivenAnswer() { return givenAnswer; }
	public void setGivenAnswer(int givenAnswer) { this.givenAnswer = givenAnswer; }
}
