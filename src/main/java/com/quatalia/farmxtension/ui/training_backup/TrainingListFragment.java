/*
 * Shows trainings from the local database as a list, filtered by province and district keywords
 * carried in the host activity's intent. onViewCreated reads the keywords and binds the views.
 * Each onResume first takes the intent's "trainingList", then starts a SearchThread that runs a
 * grouped SQL query off the main thread and posts message 0 to SearchHandler, which puts
 * dataTraining into a new TrainingListAdapter. A top pull asks a background worker for the sync
 * status of trainings not yet marked synced and reruns onResume once that work succeeds. Tapping a
 * row rewrites the activity's intent and switches to the detail fragment.
 */
package com.quatalia.farmxtension.ui.training_backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvDownloadTrainingStatus;
import com.quatalia.farmxtension.util.LocaleHelper;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;

public class TrainingListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    private ListView lvTrainingList;
    private SearchHandler searchHandler;
    private TrainingListAdapter trainingListAdapter;
    /**
     * Raw list of HashMap rows, one per training. It is written by onResume and the worker
     * threads, and read by the handler and the item click listener.
     */
    private ArrayList dataTraining;
    /**
     * Only carried through to the detail fragment's intent; nothing here filters on it.
     */
    private String farmerGroup = "";
    /**
     * True while a status download worker is unfinished, so a second top pull does not enqueue
     * another one.
     */
    private boolean isRefreshing = false;
    /**
     * The three keywords come from intent extras in onViewCreated and are never null after it.
     */
    private String groupKeyword = "";
    private String subdistrctKeyword = "";
    private String districtKeyword = "";
    LinearLayout layEmpty;
    RelativeLayout layLoader;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it.
     * onResume creates it on the main thread, so handleMessage may touch the ListView.
     */
    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 means dataTraining holds a new result; a fresh adapter is built rather
            // than notifying the old one. A fragment already gone from its activity shows nothing.
            if (msg.what == 0 && getActivity() != null) {
                trainingListAdapter = new TrainingListAdapter(getActivity(), 0, dataTraining);
                lvTrainingList.setAdapter(trainingListAdapter);
            }
        }
    }

    public TrainingListFragment() {
        // Gives the fragment an empty arguments Bundle, so getArguments returns a Bundle instead
        // of null.
        setArguments(new Bundle());
    }

    /**
     * Creates the handler on first use; LoadThread reaches it through here.
     */
    private SearchHandler getSearchHandler() {
        if (searchHandler == null) {
            searchHandler = new SearchHandler();
        }
        return searchHandler;
    }

    private void showLoader() {
        layLoader.setVisibility(View.VISIBLE);
        layEmpty.setVisibility(View.GONE);
        swipe_layout.setVisibility(View.GONE);
    }

    /**
     * The loader is always hidden. For example, hideLoader(true) shows layEmpty and hides the
     * list, and hideLoader(false) does the reverse.
     */
    private void hideLoader(boolean isEmpty) {
        layLoader.setVisibility(View.GONE);
        layEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        swipe_layout.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        Log.e("LOADER", "EMPTY: "+isEmpty+", "+swipe_layout.getHeight());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable
            Bundle savedInstanceState) {
        // The layout must contain layEmpty, layLoader, swipe_layout and lvTrainingList, which
        // onViewCreated looks up by id.
        View view = inflater.inflate(R.layout.training_list, container, false);
        return view;
    }

    @Override
    public void onPause() {
        Log.e("TAG", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("TAG", "onResume");
        // Any exception is printed and swallowed; super.onResume is skipped only when something
        // before it throws.
        try {
            Activity act = getActivity();
            if (act != null) {
                // The intent's list is shown first; SearchThread then replaces it with the query
                // result.
                dataTraining = (ArrayList) act.getIntent().getSerializableExtra("trainingList");
                searchHandler = new SearchHandler();
                // The thread gets its own copies of the keywords, so the "all" normalising it does
                // later leaves the fragment's fields unchanged.
                SearchThread thr = new SearchThread();
                thr.districtKeyWord = districtKeyword;
                thr.subdistrictKeyWord = subdistrctKeyword;
                thr.farmerGroupKeyWord = groupKeyword;
                thr.ouName = "";
                thr.start();
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("TAG", "onViewCreated");
        // This needs the fragment to be attached, since getActivity is used without a null check.
        Intent intent = getActivity().getIntent();
        farmerGroup = intent.getStringExtra("farmerGroup");
        districtKeyword = intent.getStringExtra("districtKeyword");
        subdistrctKeyword = intent.getStringExtra("subdistrictKeyword");
        groupKeyword = intent.getStringExtra("groupKeyword");

        // SearchThread calls equals and equalsIgnoreCase on these keywords, so a missing extra must
        // become "" rather than stay null.
        if (districtKeyword == null) {
            districtKeyword = "";
        }

        if (subdistrctKeyword == null) {
            subdistrctKeyword = "";
        }

        if (groupKeyword == null) {
            groupKeyword = "";
        }

        // The language is only logged.
        String language = LocaleHelper.getLanguage(getContext());
        Log.d("lang", language);
        layEmpty = (LinearLayout)view.findViewById(R.id.layEmpty);
        layLoader = (RelativeLayout) view.findViewById(R.id.layLoader);
        swipe_layout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(this);
        // Both directions are accepted, but only a TOP pull does any work; a bottom pull just logs
        // and stops the spinner.
        swipe_layout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        lvTrainingList = (ListView) view.findViewById(R.id.lvTrainingList);
        lvTrainingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each row holds its training id in a text view filled by getView, which is how a
                // tap maps to a training.
                TextView eventUid = (TextView) view.findViewById(R.id.training_tvEventUid);
                String eventUidValue = eventUid.getText().toString();
                // The activity's intent is copied, keeping the search keywords for the way back to
                // the list, and given these extras for the detail fragment.
                Intent intent = new Intent(getActivity().getIntent());
                intent.putExtra("trainingList", dataTraining);
                intent.putExtra("eventUid", eventUidValue);
                intent.putExtra("farmerGroup", farmerGroup);
                getActivity().setIntent(intent);
                ((TrainingActivity) getActivity()).switchFragment(new TrainingListDetailFragment(), "Training Detail");
            }
        });
    }

    private SwipyRefreshLayout swipe_layout;

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // A pull made while a worker is still running stops the spinner, shows a toast and
            // returns.
            if (isRefreshing) {
                System.out.println("MAIN already refreshing... returning");
                swipe_layout.setRefreshing(false);
                Toast.makeText(getContext(), R.string.request_pull_is_running, Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("top");
            KtvDbHelper dbHelper = KtvDbHelper.getInstance();

            //REQUEST CHANGE STATUS
            String trainIds = dbHelper.getValue("select group_concat(training_id2||';'||timestamp, '-') ids"
                            + " from ktv_farmer_training kft \n"
                            + "left join ktv_training_state kts on kts.training_id = kft.training_id \n"
                            + "where kts.status <> '' and kts.status <> 'synced'");
            // With nothing pending, the spinner stops, a toast says all data is synced and the
            // list is reloaded.
            if (trainIds.length() <= 0) {
                isRefreshing = false;
                swipe_layout.setRefreshing(false);
                Toast.makeText(getContext(), R.string.all_data_already_sync, Toast.LENGTH_SHORT).show();
                onResume();
                return;
            }

            // The request path is the "training_sync_status" setting, a slash and the id list. The
            // returned UUID is what the observer below follows.
            UUID workerID = DownloadDataWorker.request(KtvDbHelper.getKtvSetting("training_sync_status") + "/" +  trainIds, SyncKtvDownloadTrainingStatus.class);

            isRefreshing = true;
            // The LiveData observer is tied to this fragment's lifecycle, so it stops receiving
            // updates once the fragment is destroyed.
            WorkManager.getInstance(BoilerplateApplication.mContext).getWorkInfoByIdLiveData(workerID)
                    .observe(this, new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {
                            WorkInfo.State state = workInfo.getState();

                            // A finished state is SUCCEEDED, FAILED or CANCELLED. Success reloads
                            // the list; any other finished state shows the worker's "error" output
                            // in a toast.
                            if (workInfo.getState().isFinished()) {
                                swipe_layout.setRefreshing(false);
                                isRefreshing = false;
                                if(state == WorkInfo.State.SUCCEEDED){
                                    onResume();
                                } else {
                                    Data output = workInfo.getOutputData();
                                    Toast.makeText(getContext(), output.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Unfinished states such as ENQUEUED or RUNNING keep the guard
                                // set.
                                isRefreshing = true;
                            }
                        }
                    });
        }

        Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
        // This runs for both directions, so a top pull hides its spinner at once while the worker
        // carries on; isRefreshing still blocks a second request.
        swipe_layout.setRefreshing(false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Runs whatever statement is in sql, stores the rows in dataTraining and posts message 0.
     */
    private class LoadThread extends Thread {
        public String sql = "";

        @Override
        public void run() {
            KtvDbHelper di = KtvDbHelper.getInstance();
            try {
                ArrayList datas = di.execSql2(sql);
                dataTraining = datas;
                getSearchHandler().sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed after every query, whether or not it failed.
                di.closeDb();
            }
        }
    }

    private class SearchThread extends Thread {
        public String sql = "";
        public String ouName;
        public String districtKeyWord = "";
        public String subdistrictKeyWord = "";
        public String farmerGroupKeyWord = "";

        @Override
        public void run() {
            KtvDbHelper di = KtvDbHelper.getInstance();
            try {
                // Choosing an "all" option from the string resources means no filter, so a match,
                // ignoring case, becomes "".
                if (farmerGroupKeyWord.equalsIgnoreCase(getString(R.string.all_group))) {
                    farmerGroupKeyWord = "";
                }

                if (subdistrictKeyWord.equalsIgnoreCase(getString(R.string.all_district))) {
                    subdistrictKeyWord = "";
                }

                if (districtKeyWord.equalsIgnoreCase(getString(R.string.all_province))) {
                    districtKeyWord = "";
                }

                // Returns one row per training through GROUP BY. Attendance counts participant
                // rows through a left join, so a training with no participants gets 0. The column
                // status comes from the state table and is NULL when no state row exists, while
                // status2 comes from the training table. The aliases are the keys getView reads.
                sql = "select t2.status as status,\n"+
                    "t1.training_id as training_id, topic, subtopic as sub_topic, province, district, tot_location as location,\n"+
                        "start_date, count(f.farmer_id) as attendance, t1.status as status2\n"+
                        " from ktv_farmer_training t1\n"+
                        "left join ktv_training_state t2 on t1.training_id=t2.training_id\n"+
                        " left join ktv_training_participant f ON f.training_id = t1.training_id\n"
                        ;

                String provinceFilter = "";
                String districtFilter = "";

                // Single quotes are doubled so the keywords stay inside the SQL literals
                if (!districtKeyWord.equals("")) {
                    provinceFilter = " WHERE province = '" + districtKeyWord.replace("'", "''") + "'";
                }

                if (!subdistrictKeyWord.equals("")) {
                    if (provinceFilter.equals("")) {
                        districtFilter = " WHERE district = '" + subdistrictKeyWord.replace("'", "''") + "'";
                    } else {
                        districtFilter = " AND district = '" + subdistrictKeyWord.replace("'", "''") + "'";
                    }
                }
                // The filters go before GROUP BY, so they apply to rows before they are grouped.
                sql = sql+provinceFilter+districtFilter+ "\nGROUP BY t1.training_id";
                Log.e("TAG", sql);
                ArrayList datas = di.execSql2(sql);
                dataTraining = datas;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                di.closeDb();
            }
            // The message is sent even after a failure; dataTraining is then unchanged, and the
            // handler shows the intent's list or the previous result.
            searchHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Each item is one HashMap row from the query, keyed by the column aliases.
     */
    public class TrainingListAdapter extends ArrayAdapter<List> {
        List items;
        public TrainingListAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            // A null list shows no rows instead of failing.
            if (items != null && items.size() > 0) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every call inflates a new row; convertView is not reused.
            convertView = vi.inflate(R.layout.training_item_new, null);
            TextView tvItemDate = (TextView)convertView.findViewById(R.id.tv_trainning_item_date);
            TextView tvItemMonth = (TextView)convertView.findViewById(R.id.tv_trainning_item_month);
            TextView tvItemYear = (TextView)convertView.findViewById(R.id.tv_trainning_item_year);
            TextView tvValue1 = (TextView)convertView.findViewById(R.id.training_tvValue1);
            TextView tvValue2 = (TextView)convertView.findViewById(R.id.training_tvValue2);
            TextView tvValue3 = (TextView)convertView.findViewById(R.id.training_tvValue3);
            TextView tvValue4 = (TextView)convertView.findViewById(R.id.training_tvValue4);
            TextView tvValue5 = (TextView)convertView.findViewById(R.id.training_tvValue5);
            TextView tvValue6 = (TextView)convertView.findViewById(R.id.training_tvValue6);
            TextView tvEventUid = (TextView)convertView.findViewById(R.id.training_tvEventUid);
            TextView tvStatus = (TextView)convertView.findViewById(R.id.tv_training_item_status_sync);
            // Rows are read from the list the handler passed to this adapter; dataTraining may
            // already hold a newer result.
            HashMap hm = (HashMap)items.get(position);
            Date datee = null;

            String startDate = (String)hm.get("start_date");
            Log.e("TAG", "startDate "+startDate);
            if (startDate != null) {
                try {
                    // start_date must be "yyyy-MM-dd". It is reformatted as "dd MMM yyyy" and
                    // split on spaces into day, upper-cased month abbreviation and year, with the
                    // month name following the default locale. If parsing fails, the three date
                    // views keep their layout text.
                    datee = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(datee);
                    SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
                    String date = fmtOut.format(cal.getTime());
                    String dateDetail[] =date.split(" ");
                    tvItemDate.setText(dateDetail[0]);
                    tvItemMonth.setText(dateDetail[1].toUpperCase());
                    tvItemYear.setText(dateDetail[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            tvEventUid.setText((String)hm.get("training_id"));
            tvValue1.setText((String)hm.get("topic"));
            tvValue2.setText((String)hm.get("sub_topic"));
            tvValue3.setText((String)hm.get("location"));
            tvValue4.setText(StringUtils.capitalize((String)hm.get("status2")));
            // The attendance count is read as a String. For example, "12" is shown followed by a
            // space and the attendance label.
            tvValue5.setText(((String)hm.get("attendance"))+" "+getString(R.string.lbl_attandence));

            String status = (String)hm.get("status");
            // A row with no state row, so a NULL status, is shown as synced, as is "synced" in any
            // case. Every other value is shown as not synced.
            if (status == null) {
                tvStatus.setText(getString(R.string.synced));
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_synchronized), null, null, null);
                tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_synced));
            } else if (status.equalsIgnoreCase("synced")) {
                tvStatus.setText(getString(R.string.synced));
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_synchronized), null, null, null);
                tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_synced));
            } else {
                tvStatus.setText(getString(R.string.status_not_synced));
                tvStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_sync_disabled_white_14dp), null, null, null);
                tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_training_item_status_not_synced));
            }
            return convertView;
        }
    }

    private void printActivityFragmentList(FragmentManager fm) {
        // Logs how many fragments the given manager holds.
        Log.e("TAG", "fragment: "+fm.getFragments().size());
    }
}
