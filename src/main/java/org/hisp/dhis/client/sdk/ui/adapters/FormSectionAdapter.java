package org.hisp.dhis.client.sdk.ui.adapters;

import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.rows.RowViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of an event form (the data elements of a program stage): it holds the section's rows
 * and the RowViewAdapter that draws them. The group rows keep it to reach their section.
 */
public class FormSectionAdapter {

    private final List<FormEntity> formEntities = new ArrayList<>();
    private final RowViewAdapter rowViewAdapter;

    public FormSectionAdapter() {
        rowViewAdapter = new RowViewAdapter(this);
    }

    public RowViewAdapter getRowViewAdapter() {
        return rowViewAdapter;
    }

    public List<FormEntity> getFormEntities() {
        return formEntities;
    }

    /** Shows these rows instead of the current ones. */
    public void swapData(List<FormEntity> entities) {
        formEntities.clear();
        if (entities != null) {
            formEntities.addAll(entities);
        }
        rowViewAdapter.swapData(formEntities);
    }
}
