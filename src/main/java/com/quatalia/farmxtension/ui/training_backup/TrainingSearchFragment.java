/*
 * Searches the farmer trainings in the local database by a province and a district chosen from
 * pickers. When the view is created, the distinct provinces are loaded once, and each time the
 * second picker opens it queries the districts of the chosen province; both lists get a leading
 * placeholder row that means no filter. Picking a province resets the district and group labels,
 * and the reset button restores all three placeholders. The search button passes the label texts
 * to a SearchThread, which stores the rows in trainingList and posts their count to a
 * SearchHandler; a nonzero count opens TrainingListFragment and zero shows a no-data dialog.
 */
package com.quatalia.farmxtension.ui.training_backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.ProgressDialogTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ktv.persistence.IntentIntegrator;

import org.hisp.dhis.client.sdk.ui.adapters.OnPickerItemClickListener;
import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;
import org.hisp.dhis.client.sdk.ui.fragments.FilterableDialogFragment;
import org.hisp.dhis.client.sdk.ui.models.FormEntityFilter;
import org.hisp.dhis.client.sdk.ui.models.Picker;

/**
 * The district label and picker filter the province column, and the subdistrict ones filter the
 * district column. The search reads the label texts, while districtSelected is used only to narrow
 * the district list.
 */
public class TrainingSearchFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TrainingSearchFragment.class.getSimpleName();

    private LinearLayout btnSearchFarmer;
    private LinearLayout btnReset;
    private RelativeLayout spinnerDistrict, spinnerSubdistrict, spinnerGroup;
    private TextView txtDistrictName, txtSubdistrictName, txtGroupName;
    /**
     * These are null until a row is picked, and reset nulls them again.
     */
    private Picker subDistrictSelected, districtSelected, groupSelected;

    /**
     * Raw lists. The name lists hold one HashMap per row with "code" and "name" keys, and
     * trainingList holds the last search result, written on the search thread.
     */
    private ArrayList districtNames, subdistrictNames, groupNames, trainingList;
    /**
     * A new handler is made for each search, so it is tied to the thread that started that search.
     */
    private SearchHandler searchHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result returned here is not used by this fragment.
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The subdistrict and group labels hold placeholder text such as "all district" rather
        // than being empty, so these checks only stop a search when a label was set to an empty
        // string. The placeholders are turned back into "no filter" in SearchThread.
        if (v.getId() == R.id.btnSearchFarmerNow) {
            String district = txtDistrictName.getText().toString();
            String group = txtGroupName.getText().toString();
            String subdistrict = txtSubdistrictName.getText().toString();
            if (subdistrict.length() == 0) {
                DialogFactory.createGenericInfoDialog(getContext(), "Subdistrict name can not be empty").show();
            } else if (group.length() == 0) {
                DialogFactory.createGenericInfoDialog(getContext(), "Group name can not be empty").show();
            } else {
                // The first two arguments are always empty from this button, and the group label
                // is passed through as the last keyword.
                searchFarmer("", "", district, subdistrict, group);
            }

        }
        if (v.getId() == R.id.btnScanQrCode) {
            // The scanner is started from the activity, and its result comes back through
            // onActivityResult.
            IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
            scanIntegrator.initiateScan();
        }
        if (v.getId() == R.id.layoutReset) {
            districtSelected = null;
            subDistrictSelected = null;
            groupSelected = null;

            // Restores the same placeholder strings that SearchThread maps back to an empty
            // filter.
            txtDistrictName.setText(getString(R.string.all_province));
            txtSubdistrictName.setText(getString(R.string.all_district));
            txtGroupName.setText(getString(R.string.all_group));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.training_search_fragment_new, container, false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The provinces are queried only while the field is null, so a view recreated on the same
        // fragment instance reuses the cached list.
        if (districtNames == null) {
            KtvDbHelper dbHelper = KtvDbHelper.getInstance();
            districtNames = null;
            try {
                // The province column is aliased as both code and name, which matches the keys of
                // the placeholder row and the keys read by showFilterableDialogFragment.
                districtNames = dbHelper.execSql2("SELECT DISTINCT province code, province name FROM ktv_farmer_training ORDER BY province");

                HashMap nullValue = new HashMap();
                nullValue.put("name", getString(R.string.all_province));
                nullValue.put("code", "");
                // The placeholder goes at index 0, so it is the first choice and means all
                // provinces.
                districtNames.add(0, nullValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                dbHelper.closeDb();
            }
        }
        // If the query threw, districtNames stays null and the method returns before any listener
        // is attached. After a successful query the list holds at least the placeholder.
        if (districtNames == null || districtNames.size() == 0) {
            ProgressDialogTask.dismisDialog();
            DialogFactory.createGenericInfoDialog(getActivity(), "Province not found, please sync metadata").show();
            return;
        }
        // Views are looked up through the activity, not the inflated view, so these ids must be
        // unique in the activity's layout.
        btnSearchFarmer = ((LinearLayout) getActivity().findViewById(R.id.btnSearchFarmerNow));
        btnReset = ((LinearLayout) getActivity().findViewById(R.id.layoutReset));
        btnSearchFarmer.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        txtDistrictName = ((TextView) getActivity().findViewById(R.id.txtDistrictName));
        txtDistrictName.setText(getString(R.string.all_province));
        spinnerDistrict = (RelativeLayout) getActivity().findViewById(R.id.spinnerDistrict);
        spinnerDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterableDialogFragment(getString(R.string.district), districtNames, new OnPickerItemClickListener() {
                    @Override
                    public void onPickerItemClickListener(Picker picker) {
                        // Choosing a new province makes any earlier district or group choice
                        // stale, so both are cleared here.
                        districtSelected = picker;
                        txtDistrictName.setText(districtSelected.getName());
                        txtSubdistrictName.setText(getString(R.string.all_district));
                        txtGroupName.setText(getString(R.string.all_group));
                        subDistrictSelected = null;
                        groupSelected = null;
                        ProgressDialogTask.dismisDialog();
                    }
                });

            }
        });

        txtSubdistrictName = (TextView) getActivity().findViewById(R.id.txtSubdistrictName);
        txtSubdistrictName.setText(getString(R.string.all_district));
        spinnerSubdistrict = (RelativeLayout) getActivity().findViewById(R.id.spinnerSubdistrict);
        spinnerSubdistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subdistrictQuery = "";
                // A district is filtered only when a real province is chosen, and the placeholder
                // counts as no choice. The match is a LIKE on a substring, so province A also
                // lists the districts of any province whose name contains A.
                if (districtSelected != null && !districtSelected.getName().toLowerCase().equalsIgnoreCase(getString(R.string.all_province))) {
                    // quotes are doubled so the name cannot break out of the SQL literal
                    subdistrictQuery = "select distinct district name, district code from ktv_farmer_training where province like '%" + districtSelected.getName().replace("'", "''") + "%'";
                } else {
                    String dictIDs = "";
                    for (int i = 0; i < districtNames.size(); i++) {
                        if (dictIDs.length() > 0) {
                            dictIDs += ",";
                        }
                        dictIDs += districtNames.get(i);
                    }
                    dictIDs = "(" + dictIDs + ")";
                    // With no province chosen, every district in the table is listed.
                    subdistrictQuery = "select distinct district name, district code from ktv_farmer_training";
                }

                KtvDbHelper dbHelper = KtvDbHelper.getInstance();
                try {
                    // The query runs on each open, so the list follows the current province. If it
                    // throws, subdistrictNames keeps its previous value, which is null on the
                    // first open.
                    subdistrictNames = dbHelper.execSql2(subdistrictQuery);

                    HashMap nullValue = new HashMap();
                    nullValue.put("name", getString(R.string.all_district));
                    nullValue.put("code", "");
                    subdistrictNames.add(0, nullValue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    dbHelper.closeDb();
                }

                showFilterableDialogFragment(getString(R.string.subdistrict), subdistrictNames, new OnPickerItemClickListener() {
                    @Override
                    public void onPickerItemClickListener(Picker picker) {
                        subDistrictSelected = picker;
                        // Only the label is set from the pick, and the search later reads that
                        // label text.
                        txtSubdistrictName.setText(subDistrictSelected.getName());

                        txtGroupName.setText(getString(R.string.all_group));

                        ProgressDialogTask.dismisDialog();
                    }
                });


            }
        });


        txtGroupName = (TextView) getActivity().findViewById(R.id.txtGroupName);
        txtGroupName.setText(getString(R.string.all_group));

    }

    /**
     * Builds a one-level tree under a root titled with title, one child per row. A missing code or
     * name becomes the text "null" through string concatenation, and a null or empty list gives a
     * dialog with no rows.
     */
    private void showFilterableDialogFragment(String title, final List<HashMap> items, OnPickerItemClickListener onPickerItemClickListener) {
        Picker rootFacilityPicker = Picker.create(title);
        if (items != null && !items.isEmpty()) {
            for (HashMap item : items) {
                rootFacilityPicker.addChild(Picker.create(item.get("code") + "", item.get("name") + "", rootFacilityPicker));
            }
        }
        FormEntityFilter fe1 = new FormEntityFilter("UID", "label", "name", "TAG");
        fe1.setPicker(rootFacilityPicker);
        fe1.setCode("code");
        Picker parentFilter = fe1.getPicker();
        List<Picker> direktoris = parentFilter.getChildren();

        // Any pickers in the filter's backup list are appended after the database rows.
        if (fe1.getPickerBackup().size() > 0) {
            for (int a1 = 0; a1 < fe1.getPickerBackup().size(); a1++) {
                Picker mainPicker = fe1.getPickerBackup().get(a1);
                direktoris.add(mainPicker);
            }
        }

        List<Picker> childrenTampung = new ArrayList<>();
        for (Picker child : direktoris) {
        }

        parentFilter.setChildren(direktoris);
        if (childrenTampung.size() > 0) {
            fe1.setPickerBackup(childrenTampung);
        }


        // The dialog is shown in the child fragment manager, and the chosen Picker is handed to
        // the listener.
        FilterableDialogFragment filterableDialogFragment = FilterableDialogFragment.newInstance(fe1.getPicker());
        filterableDialogFragment.setOnPickerItemClickListener(onPickerItemClickListener);
        filterableDialogFragment.show(getChildFragmentManager(), FilterableDialogFragment.TAG);
    }

    /**
     * Each row is shown as its plain String, and the drop-down rows use the same view as the
     * closed spinner.
     */
    public class FarmerGroupAdapter extends ArrayAdapter<List> {
        /**
         * This is the same list given to the superclass, and getView reads from it by position.
         */
        List items;

        public FarmerGroupAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh view is inflated on every call and convertView is ignored. Each item must be
            // a String, or the cast below fails.
            View mySpinner = inflater.inflate(R.layout.spinner_item, null);
            TextView main_text = mySpinner.findViewById(R.id.text1);
            main_text.setText((String) items.get(position));

            return mySpinner;
        }
    }

    /**
     * With all keywords empty no WHERE clause is added, so every training is returned.
     */
    public void triggerSearch() {
        searchFarmer("", "", "", "", "");
    }

    /**
     * The handler must be created on a thread that has a Looper, such as the main thread, so that
     * handleMessage can touch views there.
     */
    private boolean searchFarmer(String fgName, String spwName, String districtKeyWord, String subdistrictKeyWord, String farmerGroupKeyWord) {
        searchHandler = new SearchHandler();
        ProgressDialogTask.showDialog(getContext(), getString(R.string.process),
                getString(R.string.loading_search));

        SearchThread thread = new SearchThread();
        thread.districtKeyWord = districtKeyWord;
        thread.subdistrictKeyWord = subdistrictKeyWord;
        thread.farmerGroupKeyWord = farmerGroupKeyWord;
        thread.ouName = spwName;

        thread.start();

        return true;
    }

    private class SearchThread extends Thread {
        /**
         * The caller sets these fields before start(), and sql is built up inside run().
         */
        public String sql = "", districtKeyWord = "", subdistrictKeyWord = "", farmerGroupKeyWord = "";
        public String ouName;

        @Override
        public void run() {
            KtvDbHelper dbHelper = KtvDbHelper.getInstance();

            // This stays 0 if the query throws, which the handler shows as no data.
            int count = 0;
            try {
                // The placeholders are compared case-insensitively, so a label still showing its
                // placeholder adds no filter.
                if (farmerGroupKeyWord.equalsIgnoreCase(getString(R.string.all_group))) {
                    farmerGroupKeyWord = "";
                }
                if (subdistrictKeyWord.equalsIgnoreCase(getString(R.string.all_district))) {
                    subdistrictKeyWord = "";
                }
                if (districtKeyWord.equalsIgnoreCase(getString(R.string.all_province))) {
                    districtKeyWord = "";
                }
                // The left joins keep trainings that have no state row or no participants, and
                // count(f.farmer_id) skips nulls. So a training with no participants gives one row
                // with attendance 0.
                sql = "select t2.status as status,\n" +
                        "t1.training_id as training_id, topic, subtopic as sub_topic, province, district, tot_location as location,\n" +
                        "start_date, count(f.farmer_id) as attendance, t1.status as status2\n" +
                        " from ktv_farmer_training t1\n" +
                        "left join ktv_training_state t2 on t1.training_id=t2.training_id\n" +
                        " left join ktv_training_participant f ON f.training_id = t1.training_id\n";
                // provinceFilter holds the WHERE clause, so districtFilter uses AND only when a
                // province filter already exists. For example, province P and district D give
                // " WHERE province = 'P' AND district = 'D'".
                String provinceFilter = "";
                String districtFilter = "";

                // quotes are doubled so the keywords cannot break out of the SQL literals
                if (!districtKeyWord.equals("")) {
                    // For example, the district placeholder with subdistrict D gives only " WHERE
                    // district = 'D'".
                    provinceFilter = " WHERE province = " + "'" + districtKeyWord.replace("'", "''") + "'";
                }

                if (!subdistrictKeyWord.equals("")) {
                    if (provinceFilter.equals(""))
                        districtFilter = " WHERE district = " + "'" + subdistrictKeyWord.replace("'", "''") + "'";
                    else districtFilter = " AND district = " + "'" + subdistrictKeyWord.replace("'", "''") + "'";
                }

                // Grouping by training_id gives one row per training, and the rows are sorted by
                // topic.
                sql += provinceFilter + districtFilter + "\nGROUP BY t1.training_id\norder by topic";
                Log.e("TAG", sql);
                // The result is stored on the fragment, and it is read by the handler only after
                // the message below is sent.
                trainingList = dbHelper.execSql2(sql);

                count = trainingList.size();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper.closeDb();
            }
            // The progress dialog is dismissed before the handler decides which screen to show.
            ProgressDialogTask.dismisDialog();
            // The row count travels in the message's what field.
            searchHandler.sendEmptyMessage(count);
        }
    }

    private class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A count of 0 covers both an empty result and a failed query.
            if (msg.what > 0) {
                Intent intent = new Intent();
                String districtKeyword = txtDistrictName.getText().toString();
                String groupKeyword = txtGroupName.getText().toString();
                String subdistrictKeyword = txtSubdistrictName.getText().toString();
                String farmerGroup = txtGroupName.getText().toString();
                // The list is passed as a Serializable extra, and both groupKeyword and
                // farmerGroup carry the group label text.
                intent.putExtra("trainingList", trainingList);
                intent.putExtra("districtKeyword", districtKeyword);
                intent.putExtra("subdistrictKeyword", subdistrictKeyword);
                intent.putExtra("farmerGroup", farmerGroup);
                intent.putExtra("groupKeyword", groupKeyword);
                // The results go on the activity's own intent, replacing it, and then the host,
                // which must be a TrainingActivity, switches to the list fragment.
                getActivity().setIntent(intent);

                ((TrainingActivity) getActivity()).switchFragment(new TrainingListFragment(), getString(R.string.lbl_training_list));
            } else {
                // This dialog is shown when the count is 0, whether the result was empty or the
                // query failed.
                DialogFactory.createGenericInfoDialog(getContext(), getString(R.string.no_data_found)).show();
            }
        }
    }
}
