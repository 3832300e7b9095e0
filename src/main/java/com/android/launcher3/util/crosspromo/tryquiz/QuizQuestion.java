/*
 * Holds one quiz question as mapped by Gson: its text, one correct answer and three wrong ones. It
 * also carries an answered flag that the quiz sets.
 */
package com.android.launcher3.util.crosspromo.tryquiz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuizQuestion extends QuizModel implements Serializable {

    @SerializedName(value = "question")
    private String question;

    @SerializedName(value = "correctAnswer")
    private String correctAnswer;

    @SerializedName(value = "wrongAnswer1")
    private String wrongAnswer1;

    @SerializedName(value = "wrongAnswer2")
    private String wrongAnswer2;

    @SerializedName(value = "wrongAnswer3")
    private String wrongAnswer3;

    private Boolean answered;


    public String getQuestion() {
        return question;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getWrongAnswer1() {
        return wrongAnswer1;
    }

    public String getWrongAnswer2() {
        return wrongAnswer2;
    }

    public String getWrongAnswer3() {
        return wrongAnswer3;
    }


    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }
}
