package org.hisp.dhis.client.sdk.ui.models;

import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;

/**
 * A form row whose value is text. The value lives in the row's TrackedEntityDataValue tag when it
 * has one, so that what the row shows and what the form saves are the same.
 */
public abstract class FormEntityCharSequence extends FormEntity {

    private CharSequence value;

    protected FormEntityCharSequence(String id, String label, String name, Object tag) {
        super(id, label, name, tag);
    }

    public CharSequence getValue() {
        if (getTag() instanceof TrackedEntityDataValue) {
            return ((TrackedEntityDataValue) getTag()).getValue();
        }
        return value;
    }

    public void setValue(CharSequence value) {
        if (getTag() instanceof TrackedEntityDataValue) {
            ((TrackedEntityDataValue) getTag()).setValue(value == null ? null : value.toString());
        } else {
            this.value = value;
        }
    }
}
