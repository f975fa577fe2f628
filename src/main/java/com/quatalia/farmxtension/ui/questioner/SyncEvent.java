package com.quatalia.farmxtension.ui.questioner;

import java.util.UUID;

/**
 * Upload of one stored event: the JSON it is sent as, and the work that sends it.
 */
public interface SyncEvent {

    /** The upload JSON of the event, or null when the event has nothing to send. */
    String getPayload(String eventUid);

    /** Queues the upload of the event and returns the id of the work to observe. */
    UUID sync(String eventUid);
}
