package org.hisp.dhis.client.sdk.ui.models;

/** An editable value row; the input type is one of android.text.InputType's combinations. */
public class FormEntityEditText extends FormEntityCharSequence {

    private final int inputType;

    public FormEntityEditText(String id, String label, String name, Object tag, int inputType) {
        super(id, label, name, tag);
        this.inputType = inputType;
    }

    public int getInputType() {
        return inputType;
    }

    @Override
    public Type getType() {
        return Type.EDITTEXT;
    }
}
