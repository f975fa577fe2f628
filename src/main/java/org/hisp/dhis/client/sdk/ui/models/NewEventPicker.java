package org.hisp.dhis.client.sdk.ui.models;

/** Sent on the RxBus by the event form after it saved a new event: the new event's uid. */
public class NewEventPicker {

    private final String event;

    public NewEventPicker(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
