/*
 * Binds group and subgroup header rows of a form and lets a header expand or collapse the rows
 * tied to it. On bind, the holder renders the HTML label, restores the default look and derives a
 * data element uid and an event uid from the entity's tag. It then colours headers whose code
 * starts with GROUPHEADER or SUBGROUPHEADER, loads the text for the info button and restores the
 * toggle state from KtvData.actionToggle. Tapping the toggle button or the label row flips that
 * state and stores it by data element uid. It also marks each data element whose display form name
 * contains "TOGGLE_VIEW=" plus that uid, other than GROUPFOOTER ones, in KtvData.actionHide, and
 * then asks the adapter to refresh. Rows whose name ends in "_HIDE" are sized 0x0.
 */
package org.hisp.dhis.client.sdk.ui.rows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.rubbertrace.R;

import java.util.HashMap;
import java.util.List;

import ktv.persistence.KtvData;
import ktv.persistence.RxBus;

import org.hisp.dhis.client.sdk.models.trackedentity.TrackedEntityDataValue;
import org.hisp.dhis.client.sdk.ui.adapters.FormSectionAdapter;
import org.hisp.dhis.client.sdk.ui.models.FormEntity;
import org.hisp.dhis.client.sdk.ui.models.FormEntityGroupToggle;

public final class GroupToggleHeaderRowView implements RowView {
    private final FormSectionAdapter sectionAdapter;
    private final RowViewAdapter adapter;
    /**
     * Overwritten on every bind, so it holds only the most recently bound entity across all rows;
     * each holder keeps its own copy.
     */
    private FormEntity formEntity;

    public GroupToggleHeaderRowView(FormSectionAdapter sectionAdapter, RowViewAdapter adapter) {
        this.sectionAdapter = sectionAdapter;
        this.adapter = adapter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, FormEntity formEntity) {
        this.formEntity = formEntity;
        // Holders must come from this class's onCreateViewHolder; another holder type throws
        // ClassCastException.
        GroupToggleRowViewHolder rowViewHolder = (GroupToggleRowViewHolder) holder;
        rowViewHolder.subscribeRx();
        holder.itemView.setTag(formEntity);
        rowViewHolder.update((FormEntityGroupToggle) formEntity, adapter);
        // Sizing runs after update, so it sets the final layout params; every bind sets them
        // again, so a recycled holder never keeps an earlier 0x0 size.
        if(formEntity.getName().endsWith("_HIDE")){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            holder.itemView.setLayoutParams(params);
        }else{
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {


        // attachToRoot is false because the RecyclerView adds the row itself.
        return new GroupToggleRowViewHolder(
                inflater.inflate(R.layout.recyclerview_row_group_toggle, parent, false), adapter
                );
    }
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    public static class GroupToggleRowViewHolder extends RecyclerView.ViewHolder {
        private final static int LONG_TEXT_LINE_COUNT = 3;

        public final TextView textViewLabel;
        public final ImageView btnToggleGroup;
        public final View spacerView;
        private TextView textViewInfo;
        private RxBus _rxBus;
        /**
         * Field initializers run after super(itemView), so itemView is set when this default text
         * is looked up; each bind replaces it.
         */
        private String info=itemView.getContext().getString(R.string.form_info_not_available);
        private LinearLayout linearLayoutGroupToggleRow;
        private LinearLayout linearLayoutGroupToggleLabelRow;
        private final RowViewAdapter iAdapter;
        private Context context;

        private String dataelementUid="";
        private FormEntityGroupToggle formEntity;

        private boolean isRealFileResource=false;
        private boolean alreadyProceed=false;
        private boolean alreadyProceedDownloadPhoto=false;
        private boolean isReadOnly=false;

        /**
         * Event uid of the bound row, taken from the data value's event or parsed from a text tag;
         * reset to null on each bind.
         */
        private String eventuid;


        public GroupToggleRowViewHolder(View itemView, RowViewAdapter iAdapter) {
            super(itemView);
            this.iAdapter = iAdapter;
            this.context = itemView.getContext();
            this.textViewLabel = itemView.findViewById(R.id.textview_row_label);
            this.btnToggleGroup = itemView.findViewById(R.id.btn_toggle_group);
            this.spacerView=itemView.findViewById(R.id.spacerView);
            // Both start hidden; configureView shows the button only for headers whose code
            // contains TOGGLE_VIEW_HEADER, and shows the spacer only while the toggle is
            // activated.
            this.btnToggleGroup.setVisibility(View.INVISIBLE);
            this.spacerView.setVisibility(View.GONE);
            textViewInfo = itemView.findViewById(R.id.txt_info);
            // The lambda reads info when clicked, so the dialog shows the text of the current
            // bind, not the text present at construction.
            textViewInfo.setOnClickListener(view -> DialogFactory.createGenericInfoDialog(view.getContext(),info).show());
            this.linearLayoutGroupToggleRow = itemView.findViewById(R.id.linearLayoutGroupToggleRow);
            this.linearLayoutGroupToggleRow.setVisibility(View.VISIBLE);
            this.linearLayoutGroupToggleLabelRow = itemView.findViewById(R.id.linearLayoutGroupToggleLabelRow);
            // The button is disabled before the flip so it cannot fire again until the finally
            // block in expandOrCollapse enables it once more.
            btnToggleGroup.setOnClickListener(view -> {
                        btnToggleGroup.setEnabled(false);
                        // The activated state is the expanded flag that expandOrCollapse reads and
                        // stores.
                        btnToggleGroup.setActivated(!btnToggleGroup.isActivated());
                        expandOrCollapse();

            });
            // A tap on the label row toggles the same way; it disables only the label row until
            // the same finally block runs.
            this.linearLayoutGroupToggleLabelRow.setOnClickListener(view -> {
                        linearLayoutGroupToggleLabelRow.setEnabled(false);
                        btnToggleGroup.setActivated(!btnToggleGroup.isActivated());
                        expandOrCollapse();

            });

        }

        public void subscribeRx() {

        }

        /**
         * Always returns false. An exception in styling, tag parsing or lookups is printed and
         * skipped, and the row keeps whatever was set before the failure.
         */
        private boolean configureView(FormEntityGroupToggle formEntity) {
             // a recycled holder must not keep the previous row's uids, description and entity;
             // the header's own uid is its data element unless its data value names one
             dataelementUid = formEntity.getId();
             this.formEntity = formEntity;
             eventuid = null;
             info = itemView.getContext().getString(R.string.form_info_not_available);

             try {
                 Log.d("configure",String.valueOf(formEntity.getId()));
                 linearLayoutGroupToggleRow.setBackgroundColor(Color.TRANSPARENT );

                 // The default look is set first because holders are recycled: bold label in the
                 // primary text colour on the form background, with the toggle button hidden.
                 textViewLabel.setTypeface(null, Typeface.BOLD);
                 textViewLabel.setTextColor(ContextCompat.getColor(itemView.getContext(), com.quatalia.koltipaylib.R.color.primary_text));
                 itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.form_background));
                 btnToggleGroup.setVisibility(View.INVISIBLE);
                 Log.e("TAG", "ENTITY: "+formEntity.getTag());
                  if (formEntity.getTag() != null) {
                      if (formEntity.getTag() instanceof TrackedEntityDataValue) {
                          TrackedEntityDataValue  tedv = (TrackedEntityDataValue) formEntity.getTag();
                          dataelementUid = tedv.getDataElement();
                          // A data value without an event leaves eventuid null.
                          if (tedv.getEvent() != null) {
                              eventuid=tedv.getEvent().getUId();
                          }
                      } else {
                          // get event uid only
                          String[]  tmp     = formEntity.getTag().toString().split(",");
                          // For a non-TrackedEntityDataValue tag, the event uid is the text after
                          // "=" in the first comma field. For example, "k=abc,..." gives "abc"; a
                          // field without "=" is taken whole.
                          eventuid= tmp[0].substring(tmp[0].indexOf("=")+1);

                      }
                  }

                 isReadOnly=formEntity.isReadOnly();

                 String refcode = formEntity.getCode();
                 // A description "COLOR=<label>;<text>" overrides the default colours. For
                 // example, "COLOR=#FF0000;#FFFFFF" gives a red row with white text. Codes
                 // starting with SUBGROUPHEADER don't start with GROUPHEADER, so they reach the
                 // second branch.
                 if(refcode != null && refcode.startsWith("GROUPHEADER")) {

                     int labelColor = ContextCompat.getColor(itemView.getContext(), R.color.form_background);
                     int textColor = ContextCompat.getColor(itemView.getContext(), com.quatalia.koltipaylib.R.color.primary);
                     try {
                         String objDescr = formEntity.getDescription();

                         if(objDescr != null && objDescr.startsWith("COLOR="))
                         {
                             String[] colorSplit = objDescr.replace("COLOR=","").split(";");
                             // Any count of parts other than two keeps the defaults.
                             // Color.parseColor throws on an unreadable colour, and the exception
                             // is caught below; a label colour parsed before a failing text colour
                             // is still applied.
                             if(colorSplit != null && colorSplit.length == 2)
                             {
                                 labelColor = Color.parseColor(colorSplit[0]);
                                 textColor = Color.parseColor(colorSplit[1]);
                             }
                         }

                     } catch (Exception e) {
                         e.printStackTrace();
                     }

                     linearLayoutGroupToggleRow.setBackgroundColor(labelColor);
                     textViewLabel.setTextColor(textColor);

                     // Only headers whose code also contains TOGGLE_VIEW_HEADER show the toggle
                     // button; other headers stay static.
                     if(formEntity.getCode().contains("TOGGLE_VIEW_HEADER"))
                         btnToggleGroup.setVisibility(View.VISIBLE);
                 }else if(refcode != null && refcode.startsWith("SUBGROUPHEADER")){
                     // Same colour rules as the group header branch, with the same defaults.
                     int labelColor = ContextCompat.getColor(itemView.getContext(), R.color.form_background);
                     int textColor = ContextCompat.getColor(itemView.getContext(), com.quatalia.koltipaylib.R.color.primary);
                     try {
                         String objDescr = formEntity.getDescription();

                         if(objDescr != null && objDescr.startsWith("COLOR="))
                         {
                             String[] colorSplit = objDescr.replace("COLOR=","").split(";");
                             if(colorSplit != null && colorSplit.length == 2)
                             {
                                 labelColor = Color.parseColor(colorSplit[0]);
                                 textColor = Color.parseColor(colorSplit[1]);
                             }
                         }

                     } catch (Exception e) {
                         e.printStackTrace();
                     }

                     linearLayoutGroupToggleRow.setBackgroundColor(labelColor);
                     textViewLabel.setTextColor(textColor);
                     if(formEntity.getCode().contains("TOGGLE_VIEW_HEADER"))
                         btnToggleGroup.setVisibility(View.VISIBLE);
                 }

                 // The info text is looked up by the final dataelementUid; an empty result or the
                 // literal text "null" counts as no description.
                 info = KtvDbHelper.getUidtoDesc(dataelementUid);
                 if (TextUtils.isEmpty(info) || info.equalsIgnoreCase("null"))
                     info=itemView.getContext().getString(R.string.form_info_not_available);

                 // The stored state survives rebinds; a uid with no entry reads as false, so the
                 // button is not activated and the spacer is gone.
                 boolean actionToggle = false;
                 if(KtvData.actionToggle.containsKey(dataelementUid)){
                     actionToggle = KtvData.actionToggle.get(dataelementUid);
                 }
                 btnToggleGroup.setActivated(actionToggle);
                 spacerView.setVisibility(actionToggle?View.VISIBLE:View.GONE);

             } catch (Exception err) {
                 err.printStackTrace();
             }
            return false;
        }

        /**
         * Must run after the activated flag is flipped: it stores that flag under dataelementUid,
         * hides affected data elements when the flag is false and shows them when it is true. For
         * example, activating the header with uid "abc" puts false into actionHide for each data
         * element whose displayFormName contains "TOGGLE_VIEW=abc".
         */
        private void expandOrCollapse(){
            boolean actionToggle = btnToggleGroup.isActivated();
            KtvData.actionToggle.put(dataelementUid, actionToggle);
            spacerView.setVisibility(actionToggle?View.VISIBLE:View.GONE);
            // quotes are doubled so the uid cannot break out of the SQL literal
            String query = "SELECT uId \n" +
                    "FROM  DataElementFlow \n" +
                    "WHERE displayFormName LIKE '%TOGGLE_VIEW=' || '"+String.valueOf(dataelementUid).replace("'", "''")+"' || '%'\n" +
                    "AND valueType != 'GROUPFOOTER'";

            try{
                // Each row map is read under the key "uId"; an empty result changes no actionHide
                // entries, but the adapter is still refreshed.
                List<HashMap<String, String>> rs = KtvDbHelper.getInstance().execSql2(query);

                for (int i = 0; i<rs.size(); i++){
                    HashMap<String, String> row = rs.get(i);
                    String affectDataElementUid = row.get("uId");
                    KtvData.actionHide.put(affectDataElementUid, !actionToggle);
                }
                // Runs only after every matching entry is written; if the query throws, the
                // exception is printed and this refresh is skipped.
                this.iAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Re-enables both tap targets, whichever one started the toggle and whether or not
                // the query failed.
                btnToggleGroup.setEnabled(true);
                linearLayoutGroupToggleLabelRow.setEnabled(true);
            }
        }

        /**
         * A disabled row shrinks to 0x0, and "_HIDE" names always end at 0x0. This reads the
         * holder's formEntity, the header of its last bind.
         */
        public void setEnabled(boolean enable) {
            ViewGroup.LayoutParams shownParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams hiddenParams = new ViewGroup.LayoutParams(0, 0);

            if(!enable){
                itemView.setLayoutParams(hiddenParams);
            }else{
                itemView.setLayoutParams(shownParams);
            }

            if(formEntity.getName().endsWith("_HIDE")){
                itemView.setLayoutParams(hiddenParams);
            }
        }

        /**
         * The label is HTML: API 24 and later use the compact-mode call, and older versions use
         * the single-argument form. configureView runs after the label is set.
         */
        public void update(FormEntityGroupToggle toggle, RowViewAdapter adapter) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                textViewLabel.setText(Html.fromHtml(toggle.getLabel(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                textViewLabel.setText(Html.fromHtml(toggle.getLabel()));
            }

            configureView(toggle);
        }

    }
}
