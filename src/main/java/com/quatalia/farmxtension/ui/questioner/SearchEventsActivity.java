/*
 * Lists a program's events for multiple choice and hands back the ticked ones. search reruns the
 * query on every text change, rebuilds the uid and label lists in step, and restores the ticks
 * from picked by uid. Picks therefore survive filtering, even for events the current text hides.
 * done sends every picked uid, shown or not.
 */
package com.quatalia.farmxtension.ui.questioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.base.BaseActivity;

import org.hisp.dhis.client.sdk.ui.models.SearchEventPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ktv.persistence.RxBus;

/**
 * Picks events of a program: it lists the program's events (arg:programUid) but those in
 * arg:excludeUids ("$"-joined), only events with a value equal to arg:filter when one is given, and
 * only events with a value containing the typed text. The user ticks several; Done sends
 * SearchEventPicker with the ticked uids joined by "$" on the RxBus and closes.
 */
public class SearchEventsActivity extends BaseActivity {

    public static final String ARG_PROGRAM_UID = "arg:programUid";
    /** The data element the picked events go to; "" when the caller takes them itself. */
    public static final String ARG_DATA_ELEMENT = "arg:dataelement";
    public static final String ARG_EXCLUDE_UIDS = "arg:excludeUids";
    public static final String ARG_FILTER = "arg:filter";

    /**
     * Kept in step with shownLabels: index i in both is list position i.
     */
    private final List<String> shownUids = new ArrayList<>();
    private final List<String> shownLabels = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the order of ticking and drops duplicates, so the joined result
     * follows pick order.
     */
    private final Set<String> picked = new LinkedHashSet<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static Intent getStartIntent(Context context, String programUid, String dataElement, String excludeUids,
                                        String filter) {
        Intent intent = new Intent(context, SearchEventsActivity.class);
        intent.putExtra(ARG_PROGRAM_UID, programUid);
        intent.putExtra(ARG_DATA_ELEMENT, dataElement);
        intent.putExtra(ARG_EXCLUDE_UIDS, excludeUids);
        intent.putExtra(ARG_FILTER, filter);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_events);
        String programUid = getIntent().getStringExtra(ARG_PROGRAM_UID);
        initToolbar(KtvDbHelper.getUidtoName(String.valueOf(programUid)));
        listView = findViewById(R.id.search_events_list);
        // Multiple choice makes the list keep a check state per position, which the click listener
        // reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, shownLabels);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.search_events_empty));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String uid = shownUids.get(position);
            // The click has already toggled the check. It is mirrored into picked by uid, because
            // positions change with every search.
            if (listView.isItemChecked(position)) {
                picked.add(uid);
            } else {
                picked.remove(uid);
            }
        });
        EditText searchText = findViewById(R.id.search_events_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit queries the database again with the whole current text.
                search(s.toString());
            }
        });
        findViewById(R.id.btn_search_events_done).setOnClickListener(this::done);
        // The first fill uses empty text, which lists every non-excluded event matching the
        // filter.
        search("");
    }

    /** Lists the events that match; the ticks of the picked ones stay. */
    void search(String text) {
        // Read from the intent on each call; a null program becomes "null" and matches no event.
        String programUid = String.valueOf(getIntent().getStringExtra(ARG_PROGRAM_UID));
        String exclude = getIntent().getStringExtra(ARG_EXCLUDE_UIDS);
        String filter = getIntent().getStringExtra(ARG_FILTER);
        // The label is the event's first two non-empty values in stage sortOrder, joined by " - ".
        // The exclusion wraps both sides in "$" so only whole uids match: "a1$b2" becomes
        // "$a1$b2$", which contains "$b2$" but not "$b$". The filter needs an exactly equal value
        // and the text a value containing it, and an empty argument switches either off. SQLite
        // puts null labels first.
        @SuppressWarnings("unchecked")
        List<HashMap<String, String>> rows = KtvDbHelper.getInstance().execSql2(
                "select e.uId, (select group_concat(value, ' - ') from (select v.value from TrackedEntityDataValueFlow v"
                        + "   join ProgramStageDataElementFlow p on p.programStage = e.programStage and p.dataElement = v.dataElement"
                        + "   where v.event = e.uId and ifnull(v.value, '') <> '' order by p.sortOrder limit 2)) label"
                        + " from EventFlow e where e.program = ?"
                        + " and instr('$' || ? || '$', '$' || e.uId || '$') = 0"
                        + " and (? = '' or exists (select 1 from TrackedEntityDataValueFlow f where f.event = e.uId and f.value = ?))"
                        + " and (? = '' or exists (select 1 from TrackedEntityDataValueFlow t where t.event = e.uId and t.value like '%' || ? || '%'))"
                        + " order by label",
                programUid, exclude == null ? "" : exclude, filter == null ? "" : filter, filter == null ? "" : filter,
                text.trim(), text.trim());
        shownUids.clear();
        shownLabels.clear();
        for (HashMap<String, String> row : rows) {
            shownUids.add(row.get("uId"));
            // Events with no non-empty value show their uid instead.
            shownLabels.add(TextUtils.isEmpty(row.get("label")) ? row.get("uId") : row.get("label"));
        }
        adapter.notifyDataSetChanged();
        // Positions now point to other events, so the old checks are cleared before the picked
        // ones are ticked again.
        listView.clearChoices();
        for (int i = 0; i < shownUids.size(); i++) {
            listView.setItemChecked(i, picked.contains(shownUids.get(i)));
        }
    }

    private void done(View view) {
        // Joined with "$", the same separator as the exclude list; nothing picked sends an empty
        // string.
        RxBus.getRxBus().send(new SearchEventPicker(TextUtils.join("$", picked)));
        setResult(RESULT_OK);
        finish();
    }
}
