package org.hisp.dhis.client.sdk.ui.models;

/**
 * A value that holds the uids of linked events of another program, joined by "$". The events are
 * picked in the search screen of that program.
 */
public class FormEntitySearchEvent extends FormEntityCharSequence {

    private final String programUid;

    public FormEntitySearchEvent(String id, String label, String name, Object tag, String programUid) {
        super(id, label, name, tag);
        this.programUid = programUid;
    }

    /** Program of the linked events. */
    public String getProgramUid() {
        return programUid;
    }

    @Override
    public Type getType() {
        return Type.SEARCH_EVENT;
    }
}
