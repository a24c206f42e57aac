/*
 * Mutable bean for the user's feedback, with one getter and setter per field. Every field is boxed
 * or a String, so an unanswered question stays null rather than 0 or false.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * What the user tells about the app.
 */
@Keep
public class Feedback {

    /**
     * No range is enforced on this value or on recommend.
     */
    private Integer like;
    private Integer recommend;
    private String email;
    private String comment;
    private String extraInfo;
    /**
     * Null means not given, which differs from FALSE.
     */
    private Boolean needResponse;

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public Integer getRecommend() {
        return recommend;
    }

    public void setRecommend(Integer recommend) {
        this.recommend = recommend;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Boolean getNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(Boolean needResponse) {
        this.needResponse = needResponse;
    }
}
