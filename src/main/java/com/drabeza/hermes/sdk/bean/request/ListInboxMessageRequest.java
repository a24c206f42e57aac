/*
 * Three optional filters for the inbox listing; status can ask for several statuses at once.
 */
package com.drabeza.hermes.sdk.bean.request;

import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;

import java.util.List;

/**
 * Filters for listing inbox messages; a null field is not sent.
 */
public class ListInboxMessageRequest {

    /**
     * Stored by reference; an empty list is not null, so it is sent rather than dropped.
     */
    private List<InboxMessageStatusEnum> status;
    /**
     * Boxed, so an unset starting point is null and left out rather than sent as 0.
     */
    private Long from;
    private Integer limit;

    public List<InboxMessageStatusEnum> getStatus() {
        return status;
    }

    public void setStatus(final List<InboxMessageStatusEnum> status) {
        this.status = status;
    }

    public Long getFrom() {
        return from;
    }

    public void setFrom(final Long from) {
        this.from = from;
    }

    public Integer getLimit() {
        return limit;
    }
}
