package org.hisp.dhis.client.sdk.ui.models;

/** Sent on the RxBus by the event search: the picked event uids joined by "$" ("" for none). */
public class SearchEventPicker {

    private final String selectedUid;

    public SearchEventPicker(String selectedUid) {
        this.selectedUid = selectedUid == null ? "" : selectedUid;
    }

    public String getSelectedUid() {
        return selectedUid;
    }
}
