/*
 * Read-only text row: the constructor forces readOnly to true, and RowViewAdapter draws it with
 * TextRowView.
 */
package org.hisp.dhis.client.sdk.ui.models;

/** A read-only value row. */
public class FormEntityText extends FormEntityCharSequence {

    public FormEntityText(String id, String label, String name, Object tag) {
        super(id, label, name, tag);
        setReadOnly(true);
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }
}
