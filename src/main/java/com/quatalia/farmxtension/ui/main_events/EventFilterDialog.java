package com.quatalia.farmxtension.ui.main_events;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quatalia.farmxtension.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a text to filter events by. Apply hands the listener the field "data" and the typed
 * text (no value when nothing was typed); Reset hands it empty lists. The text is kept for the next
 * time the same dialog is shown.
 */
public class EventFilterDialog extends DialogFragment {

    public static final String TAG = "EventFilterDialog";
    public static final String FIELD_DATA = "data";

    public interface OnFilterAppliedListener {
        void onFilterApplied(List<String> fields, List<String> values);
    }

    private OnFilterAppliedListener mListener;
    private String mValue = "";

    public void setFilterListener(OnFilterAppliedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_event_filter, null);
        final EditText edtValue = view.findViewById(R.id.edt_filter_value);
        edtValue.setText(mValue);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.product_lbl_filter)
                .setView(view)
                .setPositiveButton(R.string.lbl_filter_apply, (dialog, which) -> apply(edtValue.getText().toString().trim()))
                .setNeutralButton(R.string.lbl_filter_reset, (dialog, which) -> apply(""))
                .setNegativeButton(R.string.dialog_action_close, null)
                .create();
    }

    private void apply(String value) {
        mValue = value;
        List<String> fields = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (value.length() > 0) {
            fields.add(FIELD_DATA);
            values.add(value);
        }
        if (mListener != null) {
            mListener.onFilterApplied(fields, values);
        }
    }
}
