package org.hisp.dhis.client.sdk.ui.models;

/**
 * One row of a form: the data element it shows (id, name), the label shown for it, and a tag that
 * holds its data value (a TrackedEntityDataValue).
 */
public abstract class FormEntity {

    /** The row view a form entity is drawn with. */
    public enum Type {
        TEXT, EDITTEXT, GROUP_TOGGLE, GROUP_TOGGLE_FOOTER, SEARCH_EVENT, FILTER
    }

    private final String id;
    private final String label;
    private final String name;
    private Object tag;
    private boolean readOnly;

    protected FormEntity(String id, String label, String name, Object tag) {
        this.id = id;
        this.label = label == null ? "" : label;
        this.name = name == null ? "" : name;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    /** Label as HTML; never null. */
    public String getLabel() {
        return label;
    }

    /** Name of the data element; never null. A name ending with "_HIDE" gives a hidden row. */
    public String getName() {
        return name;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public abstract Type getType();
}
