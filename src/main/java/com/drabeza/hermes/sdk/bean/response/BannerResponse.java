/*
 * Mutable holder for a banner reply: banner type, image and click URLs, a request id, publisher
 * app UUID, environment name, success flag, a redirect URL and an ms value. The primitive fields
 * (requestId, success, ms) read 0 or false when never set, so an unset value cannot be told apart
 * from a real zero or false.
 */
package com.drabeza.hermes.sdk.bean.response;

public class BannerResponse {

    private String type;
    private String urlForClick;
    private String urlBanner;
    private int requestId;
    private String publisherAppUUID;
    private String env;
    /**
     * Primitive boolean, so it stays false unless setSuccess(true) is called.
     */
    private boolean success;
    private String redirectURL;
    private int ms;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrlForClick() {
        return urlForClick;
    }

    public void setUrlForClick(String urlForClick) {
        this.urlForClick = urlForClick;
    }

    public String getUrlBanner() {
        return urlBanner;
    }

    public void setUrlBanner(String urlBanner) { this.urlBanner = urlBanner;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getPublisherAppUUID() { return publisherAppUUID; }

    public void setPublisherAppUUID(String publisherAppUUID) { this.publisherAppUUID = publisherAppUUID; }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public boolean isSuccess() {return success;}

    public void setSuccess(boolean success) { this.success = success; }

    public String getRedirectURL() { return redirectURL; }

    public void setRedirectURL(String redirectURL) { this.redirectURL = redirectURL; }

    public int getMs() { return ms; }

    public void setMs(int ms) { this.ms = ms; }
}
