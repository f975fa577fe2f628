package org.hisp.dhis.client.sdk.ui.models;

/**
 * One event as a list shows it: its uid and its sync state.
 */
public class ReportEntity {

    public enum Status {
        SENT, TO_POST, TO_UPDATE, ERROR
    }

    private final String eventUid;
    private final Status status;

    public ReportEntity(String eventUid, Status status) {
        this.eventUid = eventUid;
        this.status = status;
    }

    public String getEventUid() {
        return eventUid;
    }

    public Status getStatus() {
        return status;
    }
}
