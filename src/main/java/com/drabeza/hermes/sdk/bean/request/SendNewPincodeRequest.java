package com.drabeza.hermes.sdk.bean.request;

/**
 * Request for sending a PIN code to a phone through the 1.1 service, which also takes the sku and
 * the restore flag.
 */
public class SendNewPincodeRequest extends SendPincodeRequest {

    private String sku;
    /**
     * Boxed, so null means the flag was not set, apart from false.
     */
    private Boolean restore;

    public String getSku() {
        return sku;
    }

    public void setSku(final String sku) {
        this.sku = sku;
    }

    public Boolean getRestore() {
        return restore;
    }

    public void setRestore(final Boolean restore) {
        this.restore = restore;
    }
}
