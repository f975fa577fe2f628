package org.hisp.dhis.client.sdk.models.trackedentity;

import org.hisp.dhis.client.sdk.models.event.Event;

/** The value of one data element in one event (a row of TrackedEntityDataValueFlow). */
public class TrackedEntityDataValue {

    private final Event event;
    private final String dataElement;
    private final String storedBy;
    private String value;

    public TrackedEntityDataValue(Event event, String dataElement, String storedBy, String value) {
        this.event = event;
        this.dataElement = dataElement;
        this.storedBy = storedBy;
        this.value = value;
    }

    public Event getEvent() {
        return event;
    }

    public String getDataElement() {
        return dataElement;
    }

    public String getStoredBy() {
        return storedBy;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * "event=&lt;uid&gt;,dataElement=&lt;uid&gt;,value=&lt;value&gt;": the group rows read the event uid from the
     * first part and the data element from the second.
     */
    @Override
    public String toString() {
        return "event=" + (event == null ? "" : event.getUId()) + ",dataElement=" + dataElement + ",value=" + value;
    }
}
