/*
 * Gson fills each field from the store JSON key named in its annotation, and the class offers only
 * getters, so an item keeps the values it was parsed with. A key missing from the JSON leaves its
 * field at the Java default: 0 for the id and null for every other field. Being Serializable, an
 * item can be put whole into an Intent or Bundle extra. That works only if the QuizQuestion
 * objects in its list are serializable too.
 */
package com.selteno.launcher.model.promo;

import com.android.launcher3.util.crosspromo.tryquiz.QuizQuestion;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One promoted app of the "games" store data and the cross-promo strip: its store page, cover art,
 * texts and the quiz questions played before it is offered.
 */
public class PromoItem implements Serializable {

    /**
     * Read through getItemId, not a getter named after the field.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("category")
    private String category;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("market_url")
    private String marketUrl;

    @SerializedName("cover")
    private String coverUrl;

    @SerializedName("question_cover")
    private String questionCover;

    @SerializedName("download_now_cover")
    private String downloadNowCover;

    @SerializedName("download_text")
    private String downloadText;

    /**
     * Null when the JSON has no "questions" key, and getQuestions then returns null.
     */
    @SerializedName("questions")
    private List<QuizQuestion> questions;

    public int getItemId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getQuestionCover() {
        return questionCover;
    }

    public String getDownloadNowCover() {
        return downloadNowCover;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public List<QuizQuestion> getQuestions() {
        return questions;
    }
}
