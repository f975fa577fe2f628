package org.hisp.dhis.client.sdk.models.event;

/** An event as a data value refers to it: its uid. */
public class Event {

    private final String uId;

    public Event(String uId) {
        this.uId = uId;
    }

    public String getUId() {
        return uId;
    }
}
