/*
 * Shows and edits a "$"-joined list of linked event uids held by a FormEntitySearchEvent. update
 * binds the entity and calls showEvents. showEvents splits the current value, looks up each
 * event's sync state and label in the local database, and inflates one child view per uid. The add
 * button subscribes to the RxBus and then opens SearchEventsActivity. The first SearchEventPicker
 * that arrives is merged into the value without duplicates and ends the subscription. Recycling
 * the holder also ends a pending subscription, so a result that arrives later is dropped.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.questioner.SearchEventsActivity;
import com.quatalia.rubbertrace.R;

import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;
import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.models.FormEntitySearchEvent;
import org.hisp.dhis.client.sdk.ui.models.ReportEntity;
import org.hisp.dhis.client.sdk.ui.models.SearchEventPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ktv.persistence.RxBus;
import rx.Subscription;

/**
 * Row of a value that links events of another program: their uids joined by "$". Each linked event
 * is listed with its sync state (a tap shows why its sync failed) and a remove button; "add" picks
 * more events in the search screen of that program.
 */
public class SearchEventRowView implements RowView {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, FormEntity formEntity) {
        ((SearchEventRowViewHolder) holder).update((FormEntitySearchEvent) formEntity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SearchEventRowViewHolder(inflater.inflate(R.layout.recyclerview_row_search_event, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((SearchEventRowViewHolder) holder).unsubscribe();
    }

    static class SearchEventRowViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final TextView emptyView;
        /** One child view per linked event. */
        final LinearLayout rvList;
        /**
         * Replaced on each bind; a pending search compares against it to learn whether the holder
         * still shows the same row.
         */
        FormEntitySearchEvent formEntity;
        String dataElementUID;
        /**
         * At most one pending search result at a time, because searchEvents unsubscribes before it
         * subscribes again.
         */
        private Subscription subscription;

        SearchEventRowViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.textview_row_label);
            emptyView = itemView.findViewById(R.id.search_event_empty);
            rvList = itemView.findViewById(R.id.search_event_list);
            itemView.findViewById(R.id.btn_search_event_add).setOnClickListener(v -> searchEvents());
        }

        void update(FormEntitySearchEvent entity) {
            formEntity = entity;
            dataElementUID = entity.getId();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                labelView.setText(Html.fromHtml(entity.getLabel(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                labelView.setText(Html.fromHtml(entity.getLabel()));
            }
            // Read-only rows hide the add button; showEvents hides the remove buttons in the same
            // case.
            itemView.findViewById(R.id.btn_search_event_add).setVisibility(entity.isReadOnly() ? View.GONE : View.VISIBLE);
            showEvents();
        }

        /** Lists the events of the current value, each with its state and remove button. */
        private void showEvents() {
            // Child views are rebuilt from scratch on each call, so repeated binds do not stack
            // duplicate rows.
            rvList.removeAllViews();
            List<ReportEntity> reportEntities = new ArrayList<>();
            // The status lookup, and eventLabel below, each run a database query synchronously for
            // every linked event.
            for (String uid : splitUids(value())) {
                reportEntities.add(new ReportEntity(uid, status(uid)));
            }
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (ReportEntity reportEntity : reportEntities) {
                View row = inflater.inflate(R.layout.recyclerview_row_search_event_item, rvList, false);
                ((TextView) row.findViewById(R.id.search_event_item_label)).setText(eventLabel(reportEntity.getEventUid()));
                TextView stateView = row.findViewById(R.id.search_event_item_state);
                stateView.setText(reportEntity.getStatus().name());
                stateView.setOnClickListener(new StateInfoClickListener(this, reportEntity, stateView));
                View removeView = row.findViewById(R.id.search_event_item_remove);
                removeView.setVisibility(formEntity.isReadOnly() ? View.GONE : View.VISIBLE);
                removeView.setOnClickListener(new RemoveEventClickListener(this, reportEntities, reportEntity, row));
                rvList.addView(row);
            }
            // An empty value, or one made only of "$" and spaces, shows the empty view.
            emptyView.setVisibility(reportEntities.isEmpty() ? View.VISIBLE : View.GONE);
        }

        /**
         * Called after the value changed (RemoveEventClickListener saved it): lists the events
         * again from the saved value, so each remove button works on the current list.
         */
        void checkRule(String dataElementUid, String count, boolean changed) {
            if (formEntity != null && formEntity.getId().equals(dataElementUid)) {
                showEvents();
            }
        }

        /** Opens the search of the linked program; the picked events are added to the value. */
        private void searchEvents() {
            if (formEntity == null) {
                return;
            }
            // Captured so the result goes to the entity that opened the search, even if the holder
            // is bound to another row before the result arrives.
            final FormEntitySearchEvent entity = formEntity;
            Context context = itemView.getContext();
            unsubscribe();
            // The bus does not replay, so this subscription must exist before the search screen
            // sends its result.
            subscription = RxBus.getRxBus().toObserverable().subscribe(o -> {
                if (!(o instanceof SearchEventPicker)) {
                    return;
                }
                // One-shot: the first SearchEventPicker ends the wait, while other event types are
                // ignored and leave it open.
                unsubscribe();
                // Keeps the existing uids first and appends only new ones. For example, value
                // "a$b" with picked "b$c" gives "a$b$c".
                List<String> uids = splitUids(valueOf(entity));
                for (String uid : splitUids(((SearchEventPicker) o).getSelectedUid())) {
                    if (!uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
                // setValue updates the tagged TrackedEntityDataValue when the entity has one, so
                // the merged value is saved even if the row is no longer shown.
                entity.setValue(TextUtils.join("$", uids));
                // Redraws only while this holder still shows the entity; otherwise the new value
                // appears on the next bind.
                if (entity == formEntity) {
                    showEvents();
                }
            });
            context.startActivity(SearchEventsActivity.getStartIntent(context, entity.getProgramUid(),
                    entity.getId(), valueOf(entity), ""));
        }

        void unsubscribe() {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        private String value() {
            return valueOf(formEntity);
        }

        /**
         * Reads the tagged data value when there is one, else the entity's own value. Null becomes
         * "", so splitUids can always split.
         */
        private static String valueOf(FormEntitySearchEvent entity) {
            if (entity.getTag() instanceof TrackedEntityDataValue) {
                String value = ((TrackedEntityDataValue) entity.getTag()).getValue();
                return value == null ? "" : value;
            }
            return entity.getValue() == null ? "" : entity.getValue().toString();
        }

        private static List<String> splitUids(String value) {
            List<String> uids = new ArrayList<>();
            // split takes a regex, so "$" is escaped. Blank parts from leading, trailing or
            // doubled separators are dropped: "$a$$ b$" gives [a, b].
            for (String uid : value.split("\\$")) {
                if (uid.trim().length() > 0) {
                    uids.add(uid.trim());
                }
            }
            return uids;
        }

        /** Sync state of a linked event from StateFlow; an event without one counts as sent. */
        private static ReportEntity.Status status(String eventUid) {
            // With no StateFlow row the result is "", which matches no status and falls through to
            // SENT.
            String action = firstValue("select action from StateFlow where eventUid = ?", eventUid);
            for (ReportEntity.Status status : ReportEntity.Status.values()) {
                // The comparison ignores case, so a stored "to_post" maps to TO_POST; any
                // unrecognised action also counts as SENT.
                if (status.name().equalsIgnoreCase(action)) {
                    return status;
                }
            }
            return ReportEntity.Status.SENT;
        }

        /** The event's first two values in the order of its stage, or its uid when it has none. */
        private static String eventLabel(String eventUid) {
            // Joins at most two non-empty values, taken in the stage's sortOrder, with " - ". For
            // example, "Farm 12" and "North" give "Farm 12 - North".
            String label = firstValue("select group_concat(value, ' - ') from (select v.value from TrackedEntityDataValueFlow v"
                    + " join EventFlow e on e.uId = v.event"
                    + " join ProgramStageDataElementFlow p on p.programStage = e.programStage and p.dataElement = v.dataElement"
                    + " where v.event = ? and ifnull(v.value, '') <> '' order by p.sortOrder limit 2)", eventUid);
            // With no non-empty values, group_concat yields NULL, which firstValue turns into "",
            // so the uid is shown instead.
            return label.length() > 0 ? label : eventUid;
        }

        private static String firstValue(String sql, String arg) {
            @SuppressWarnings("unchecked")
            List<HashMap<String, String>> rows = KtvDbHelper.getInstance().execSql2(sql, arg);
            if (rows.isEmpty()) {
                return "";
            }
            // Takes the first column of the first row; each query here selects a single column.
            String value = rows.get(0).values().iterator().next();
            return value == null ? "" : value;
        }
    }
}
