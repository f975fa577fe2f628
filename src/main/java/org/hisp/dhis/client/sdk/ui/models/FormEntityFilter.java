package org.hisp.dhis.client.sdk.ui.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice from a picker tree. The backup list holds extra pickers that a filter keeps besides the
 * tree's own children.
 */
public class FormEntityFilter extends FormEntity {

    private Picker picker;
    private String code;
    private List<Picker> pickerBackup = new ArrayList<>();

    public FormEntityFilter(String id, String label, String name, Object tag) {
        super(id, label, name, tag);
    }

    public Picker getPicker() {
        return picker;
    }

    public void setPicker(Picker picker) {
        this.picker = picker;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Picker> getPickerBackup() {
        return pickerBackup;
    }

    public void setPickerBackup(List<Picker> pickerBackup) {
        this.pickerBackup = pickerBackup == null ? new ArrayList<>() : pickerBackup;
    }

    @Override
    public Type getType() {
        return Type.FILTER;
    }
}
