/*
 * Shows a filter panel for training records with three pickers (location, SME and year), each
 * filled by a query on the local database when its bar is tapped. A pick writes the chosen name
 * into that bar's text view, and those texts are the only filter state kept. Apply sends the three
 * texts in that order to the registered OnFilterAppliedListener and closes the panel; Reset clears
 * them and sends null. onStart sizes the window once the view exists.
 */
package com.quatalia.farmxtension.ui.training;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.ProgressDialogTask;

import java.util.ArrayList;
import java.util.List;

import org.hisp.dhis.client.sdk.ui.adapters.OnPickerItemClickListener;
import org.hisp.dhis.client.sdk.ui.models.Picker;

public class TrainingFilterDialog extends DialogFragment {
    public static String TAG = TrainingFilterDialog.class.getSimpleName();

    /**
     * Set through setFilterListener; while null, Apply does nothing and Reset only clears the
     * texts.
     */
    private TrainingFilterDialog.OnFilterAppliedListener mFilterListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the full-screen dialog style before the dialog is built; onStart later narrows
        // the width.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_training_filter, container, false);
        ImageButton closeBtn = view.findViewById(R.id.ibClose);
        LinearLayout tvSearch = view.findViewById(R.id.tvSearch);
        // Forces vertical stacking in code, whatever the layout file sets.
        tvSearch.setOrientation(LinearLayout.VERTICAL);
        Button apply = view.findViewById(R.id.btnApply);
        Button reset = view.findViewById(R.id.btnReset);
        final RelativeLayout districtBar = view.findViewById(R.id.barDistrict);
        final RelativeLayout smeBar = view.findViewById(R.id.barSme);
        final RelativeLayout yearBar = view.findViewById(R.id.barYear);
        final TextView locationName = view.findViewById(R.id.txtLocationName);
        final TextView smeName = view.findViewById(R.id.txtSMEName);
        final TextView yearName = view.findViewById(R.id.txtYearName);


        districtBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays an empty list if the query throws, so the picker then opens with no
                // options.
                ArrayList option = new ArrayList<>();
                KtvDbHelper dbHelper = KtvDbHelper.getInstance();
                try {
                    // Each option is one "province-district" string used as both name and code;
                    // rows are grouped by district code, so each district appears once with one
                    // province, and a record with no district yields a NULL label because || with
                    // NULL gives NULL in SQLite.
                    String sql = "select val name, val code from (\n" +
                            "select distinct(province || '-' || district) val from (select optprovince.name province, optdistrict.name district from TrackedEntityDataValueFlow deprovince \n" +
                            "left join EventFlow ef  on ef.uid = deprovince.event \n" +
                            "left join TrackedEntityDataValueFlow dedistrict on dedistrict.event = ef.uid and dedistrict.dataElement = 'mSBrP7c8li6'\n" +
                            "left join OptionFlow optdistrict on optdistrict.code = dedistrict.value\n" +
                            "left join OptionFlow optprovince on optprovince.code = deprovince.value\n" +
                            "where ef.program  = 'hx7W90MiJIM' and deprovince.dataElement = 'knYEMPgdPnn' and deprovince.value <> '' " +
                            "group by optdistrict.code " +
                            " order by deprovince.value, dedistrict.value asc\n" +
                            "))";
                    option = dbHelper.execSql2(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the helper is released even when the query fails.
                    dbHelper.closeDb();
                }

                // The picker is shown even with an empty list; on a pick the label text is set and
                // ProgressDialogTask.dismisDialog is called.
                DialogFactory.showFilterableDialogFragment(getChildFragmentManager(),
                        getString(R.string.location), option, new OnPickerItemClickListener() {
                            @Override
                            public void onPickerItemClickListener(Picker item) {
                                locationName.setText(item.getName());
                                ProgressDialogTask.dismisDialog();
                            }
                        });
            }
        });
        smeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList option = new ArrayList<>();
                KtvDbHelper dbHelper = KtvDbHelper.getInstance();
                try {
                    // Distinct SME values for one data element, dropping empty strings, SQL NULL
                    // and the literal text 'null', sorted ascending.
                    String sql = "select val name, val code from (\n" +
                            "select DISTINCT tedvf.value val from TrackedEntityDataValueFlow tedvf \n" +
                            "left join EventFlow ef  on ef.uid = tedvf.event \n" +
                            "where ef.program  = 'hx7W90MiJIM' and tedvf.dataElement = 'xgpuueOs2LT' and tedvf.value <> 'null' " +
                            "and tedvf.value <> '' and tedvf.value IS NOT NULL" +
                            " order by tedvf.value asc)";
                    option = dbHelper.execSql2(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.closeDb();
                }

                DialogFactory.showFilterableDialogFragment(getChildFragmentManager(),
                        getString(R.string.sme), option, new OnPickerItemClickListener() {
                            @Override
                            public void onPickerItemClickListener(Picker item) {
                                smeName.setText(item.getName());
                                ProgressDialogTask.dismisDialog();
                            }
                        });
            }
        });
        yearBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList option = new ArrayList<>();
                KtvDbHelper dbHelper = KtvDbHelper.getInstance();
                try {
                    // strftime('%Y') keeps only the year of a date value, e.g. '2021-05-03' gives
                    // '2021', and DISTINCT removes repeats; values SQLite cannot read as dates
                    // give NULL.
                    String sql = "select val name, val code from (\n" +
                            "select DISTINCT strftime('%Y', tedvf.value) val from TrackedEntityDataValueFlow tedvf \n" +
                            "left join EventFlow ef  on ef.uid = tedvf.event \n" +
                            "where ef.program  = 'hx7W90MiJIM' and tedvf.dataElement = 'pJQ2jOclnV2' and tedvf.value <> ''" +
                            " order by tedvf.value asc)";
                    option = dbHelper.execSql2(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbHelper.closeDb();
                }

                DialogFactory.showFilterableDialogFragment(getChildFragmentManager(),
                        getString(R.string.year), option, new OnPickerItemClickListener() {
                            @Override
                            public void onPickerItemClickListener(Picker item) {
                                yearName.setText(item.getName());
                                ProgressDialogTask.dismisDialog();
                            }
                        });
            }
        });
        // Filters are positional: index 0 is location, 1 is SME and 2 is year, with an empty
        // string for any bar never picked. Without a listener the click does nothing and the panel
        // stays open.
        apply.setOnClickListener((v) -> {
            if (mFilterListener != null) {
                List<String> filters = new ArrayList<>();
                filters.add(locationName.getText().toString());
                filters.add(smeName.getText().toString());
                filters.add(yearName.getText().toString());
                mFilterListener.onFilterApplied(filters);
                dismiss();
            }
        });
        // Unlike Apply, Reset keeps the panel open and reports null rather than a list of empty
        // strings.
        reset.setOnClickListener((v) -> {
            locationName.setText("");
            smeName.setText("");
            yearName.setText("");
            if (mFilterListener!= null)
                mFilterListener.onFilterApplied(null);
        });
        closeBtn.setOnClickListener((v) -> dismiss());
        return view;
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown embedded rather than as a dialog, and then
        // no sizing is done.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();

            Point point = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            // The display size is in pixels; with a width of 1080 the panel becomes 810 wide and
            // full height, anchored bottom right.
            display.getSize(point);

            window.setLayout((int) (point.x * 0.75), WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        }
    }

    /**
     * Must be called before Apply is pressed for the filters to be delivered; a later call
     * replaces the previous listener.
     */
    public void setFilterListener(OnFilterAppliedListener listener) {
        mFilterListener = listener;
    }

    /**
     * Receives either a three-item list from Apply or null from Reset.
     */
    public interface OnFilterAppliedListener {
        void onFilterApplied(List<String> filters);
    }
}
