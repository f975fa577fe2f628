/*
 * Builds a searchable pick list from a Picker's children. newInstance stores the picker on the
 * instance rather than in fragment arguments. After a re-creation the picker is therefore null:
 * onCreate dismisses the dialog and onViewCreated skips its setup. onViewCreated binds an
 * ArrayAdapter to the shown list. filter rebuilds that same list in place, and each caller then
 * notifies the adapter. Call setOnPickerItemClickListener before the user can tap, because a tap
 * with no listener only dismisses the dialog.
 */
package org.hisp.dhis.client.sdk.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quatalia.farmxtension.R;

import org.hisp.dhis.client.sdk.ui.adapters.OnPickerItemClickListener;
import org.hisp.dhis.client.sdk.ui.models.Picker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog that lists the children of a picker under its name, with a search box that keeps the
 * items whose name contains the typed text. A tap on an item calls the listener and closes it.
 */
public class FilterableDialogFragment extends DialogFragment {

    public static final String TAG = FilterableDialogFragment.class.getSimpleName();

    private Picker picker;
    private OnPickerItemClickListener onPickerItemClickListener;
    /**
     * The adapter reads this exact instance, so filter clears and refills it rather than assigning
     * a new list.
     */
    private final List<Picker> shown = new ArrayList<>();

    public static FilterableDialogFragment newInstance(Picker picker) {
        FilterableDialogFragment fragment = new FilterableDialogFragment();
        fragment.picker = picker;
        return fragment;
    }

    public void setOnPickerItemClickListener(OnPickerItemClickListener onPickerItemClickListener) {
        this.onPickerItemClickListener = onPickerItemClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the picker and the listener are not kept across a re-creation: nothing to show then
        if (picker == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filterable, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (picker == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.filterable_title)).setText(picker.getName());
        ListView list = view.findViewById(R.id.filterable_list);
        ArrayAdapter<Picker> adapter = new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_list_item_1, shown);
        list.setAdapter(adapter);
        // position indexes shown, which is the list the adapter displays, so the item passed to
        // the listener is the one that was tapped.
        list.setOnItemClickListener((parent, itemView, position, id) -> {
            if (onPickerItemClickListener != null) {
                onPickerItemClickListener.onPickerItemClickListener(shown.get(position));
            }
            dismiss();
        });
        EditText search = view.findViewById(R.id.filterable_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters again from the full child list, so deleting characters brings
                // back items that an earlier, longer text removed.
                filter(s.toString());
                adapter.notifyDataSetChanged();
            }
        });
        // Initial fill: an empty text keeps every child.
        filter("");
        adapter.notifyDataSetChanged();
    }

    private void filter(String text) {
        // Trimmed and lowercased with Locale.ROOT so matching does not depend on the device
        // language. For example, " Ma" matches both "Mango" and "Tomato".
        String lower = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (Picker child : picker.getChildren()) {
            // String.valueOf turns a null child name into the text "null" instead of throwing.
            if (lower.isEmpty() || String.valueOf(child.getName()).toLowerCase(Locale.ROOT).contains(lower)) {
                shown.add(child);
            }
        }
    }
}
