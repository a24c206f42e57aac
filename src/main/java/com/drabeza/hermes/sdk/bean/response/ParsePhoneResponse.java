/*
 * Extends GenericResponse with the parts of a parsed phone number: msisdn, area code, carrier id
 * and a parse status string. toString prints only these four values, with parseStatus appended
 * without a label, and leaves out the inherited status fields.
 */
package com.drabeza.hermes.sdk.bean.response;

public class ParsePhoneResponse extends GenericResponse {

    private String msisdn;
    /**
     * Integer wrapper, so an area code that was never set stays null.
     */
    private Integer areaCode;
    private Long carrierId;
    private String parseStatus;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(final String msisdn) {
        this.msisdn = msisdn;
    }

    public Integer getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(final Integer areaCode) {
        this.areaCode = areaCode;
    }

    public Long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(final Long carrierId) {
        this.carrierId = carrierId;
    }

    public String getParseStatus() {
        return parseStatus;
    }

    public void setParseStatus(final String parseStatus) {
        this.parseStatus = parseStatus;
    }

    @Override
    public String toString() {
        return "ParsePhoneResponse: {msisdn: " + msisdn
                + ", areaCode: " + areaCode
                + ", carrierId: " + carrierId + " "
                + parseStatus + "}";
    }
}
