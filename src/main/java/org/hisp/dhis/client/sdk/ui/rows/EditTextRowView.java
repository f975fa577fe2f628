/*
 * Binds an editable row to its FormEntityEditText and writes each edit back through the entity's
 * setValue. The holder is a TextWatcher on its own EditText. update clears formEntity, then sets
 * the label, input type and text, and only then stores the new entity. This keeps the text set
 * during the bind from being written into the entity the recycled holder showed before. For
 * signed-number fields the thousands watcher is removed and added again on each bind, so it is
 * never attached twice.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.rubbertrace.R;

import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.models.FormEntityEditText;

/**
 * Editable value row. A signed number field shows thousands separators while typing
 * (NumberTextWatcherForThousand); the value kept in the entity has no separators.
 */
public class EditTextRowView implements RowView {

    /**
     * Only this exact combination gets thousands formatting. A plain TYPE_CLASS_NUMBER field, or
     * one that also has the decimal flag, does not.
     */
    static final int NUMBER_INPUT_TYPE = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, FormEntity formEntity) {
        ((EditTextViewHolder) holder).update((FormEntityEditText) formEntity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new EditTextViewHolder(inflater.inflate(R.layout.recyclerview_row_edittext, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    static class EditTextViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView labelView;
        final EditText editText;
        final NumberTextWatcherForThousand thousandWatcher;
        /** The entity the typed text goes to; null while a bind sets the text. */
        private FormEntityEditText formEntity;

        EditTextViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.textview_row_label);
            editText = itemView.findViewById(R.id.edittext_row_edittext);
            thousandWatcher = new NumberTextWatcherForThousand(editText);
            editText.addTextChangedListener(this);
        }

        void update(FormEntityEditText entity) {
            formEntity = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                labelView.setText(Html.fromHtml(entity.getLabel(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                labelView.setText(Html.fromHtml(entity.getLabel()));
            }
            // Removed on every bind because a recycled holder may still carry the watcher from an
            // earlier numeric row. Removing a watcher that is not attached does nothing.
            editText.removeTextChangedListener(thousandWatcher);
            editText.setInputType(entity.getInputType());
            if (entity.getInputType() == NUMBER_INPUT_TYPE) {
                editText.addTextChangedListener(thousandWatcher);
            }
            editText.setEnabled(!entity.isReadOnly());
            CharSequence value = entity.getValue();
            // setText fires afterTextChanged, which returns early because formEntity is still null
            // at this point.
            editText.setText(value == null ? "" : value);
            formEntity = entity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formEntity == null) {
                return;
            }
            String text = s.toString();
            if (formEntity.getInputType() == NUMBER_INPUT_TYPE) {
                // Commas are stripped, so a field showing "1,234,567" stores "1234567".
                text = text.replace(",", "");
            }
            // When the row is tagged with a TrackedEntityDataValue, this writes straight into that
            // data value.
            formEntity.setValue(text);
        }
    }
}
