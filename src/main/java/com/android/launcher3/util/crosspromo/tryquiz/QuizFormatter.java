package com.android.launcher3.util.crosspromo.tryquiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Turns the current question into the texts the quiz shows: the question, its four answers in a
 * shuffled order, and the time left as m:ss.
 */
public class QuizFormatter {

    private QuizQuestion question;
    private List<String> answers = new ArrayList<>();

    public QuizFormatter(Context context) {
    }

    public void setQuestion(QuizQuestion question) {
        this.question = question;
        answers = new ArrayList<>();
        if (question != null) {
            addAnswer(question.getCorrectAnswer());
            addAnswer(question.getWrongAnswer1());
            addAnswer(question.getWrongAnswer2());
            addAnswer(question.getWrongAnswer3());
            Collections.shuffle(answers);
        }
    }

    private void addAnswer(String answer) {
        if (answer != null) {
            answers.add(answer);
        }
    }

    public String getQuestionText() {
        return question != null ? question.getQuestion() : "";
    }

    public List<String> getAnswers() {
        return answers;
    }

    /**
     * e.g. 20000 gives "0:20"; a partial second counts as a whole one.
     */
    public String formatTime(long millis) {
        long seconds = (Math.max(0, millis) + 999) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
