/*
 * Holds the outcome of a click: a success flag that reads false until set, and a click URL that is
 * null until set.
 */
package com.drabeza.hermes.sdk.bean.response;

public class ClickResponse {

    private boolean success;
    private String urlForClick;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUrlForClick() {
        return urlForClick;
    }

    public void setUrlForClick(String urlForClick) {
        this.urlForClick = urlForClick;
    }


}
