package org.hisp.dhis.client.sdk.ui.adapters;

import org.hisp.dhis.client.sdk.ui.models.Picker;

/** Called with the picker item the user chose. */
public interface OnPickerItemClickListener {
    void onPickerItemClickListener(Picker picker);
}
