package org.hisp.dhis.client.sdk.ui.models;

/** Footer that closes a group of rows. */
public class FormEntityGroupToggleFooter extends FormEntity {

    public FormEntityGroupToggleFooter(String id, String label, String name, Object tag) {
        super(id, label, name, tag);
    }

    @Override
    public Type getType() {
        return Type.GROUP_TOGGLE_FOOTER;
    }
}
