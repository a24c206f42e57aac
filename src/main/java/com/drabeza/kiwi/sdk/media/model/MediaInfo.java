/*
 * Holds a campaign's id, network and raw referrer as a serializable bean, with null-safe value
 * equality over all three fields.
 */
package com.drabeza.kiwi.sdk.media.model;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

/**
 * The campaign that brought the user: its id, its network and the raw referrer.
 */
@KeepGettersSetters
public class MediaInfo implements Serializable {

    /**
     * A fixed id, so serialized instances do not depend on a computed class fingerprint.
     */
    private static final long serialVersionUID = -2739472530518146325L;

    private String campaignId;
    private String campaignNetwork;
    private String raw;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignNetwork() {
        return campaignNetwork;
    }

    public void setCampaignNetwork(String campaignNetwork) {
        this.campaignNetwork = campaignNetwork;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaInfo that = (MediaInfo) o;
        // Two instances with all three fields null are equal. A subclass instance is never equal,
        // because the classes must match exactly.
        return (campaignId != null ? campaignId.equals(that.campaignId) : that.campaignId == null)
                && (campaignNetwork != null ? campaignNetwork.equals(that.campaignNetwork) : that.campaignNetwork == null)
                && (raw != null ? raw.equals(that.raw) : that.raw == null);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals. For example, all fields null gives 0,
        // and campaignId "a" with the rest null gives 97, then 3007, then 93217.
        int result = campaignId != null ? campaignId.hashCode() : 0;
        result = 31 * result + (campaignNetwork != null ? campaignNetwork.hashCode() : 0);
        result = 31 * result + (raw != null ? raw.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw referrer in full, so logging an instance logs that value.
        return "MediaInfo{campaignId='" + campaignId + "', campaignNetwork='" + campaignNetwork + "', raw='" + raw + "'}";
    }
}
