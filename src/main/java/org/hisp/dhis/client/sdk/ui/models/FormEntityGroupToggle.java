package org.hisp.dhis.client.sdk.ui.models;

/**
 * Header of a group of rows. Its code starts with GROUPHEADER or SUBGROUPHEADER and contains
 * TOGGLE_VIEW_HEADER when the header folds the rows that name it (TOGGLE_VIEW=&lt;its uid&gt;); its
 * description may hold "COLOR=#background;#text".
 */
public class FormEntityGroupToggle extends FormEntity {

    private final String code;
    private final String description;

    public FormEntityGroupToggle(String id, String label, String name, Object tag, String code, String description) {
        super(id, label, name, tag);
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Type getType() {
        return Type.GROUP_TOGGLE;
    }
}
