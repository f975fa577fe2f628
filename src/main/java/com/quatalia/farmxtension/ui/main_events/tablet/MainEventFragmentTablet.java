/*
 * Fragment for a program's event list pane on tablets. onCreateView inflates the layout, binds the
 * annotated views and injects the presenters and adapter. onViewCreated then creates the
 * subscription holder and fills the toolbar and the "create" label. The program uid comes from the
 * host activity's intent. It yields the display name through KtvDbHelper.getUidtoName and an icon
 * from the matching program's hint in the program tree. onDestroyView releases the bound views, so
 * view work must stay between onCreateView and onDestroyView.
 */
package com.quatalia.farmxtension.ui.main_events.tablet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.adapter.MainEventAdapterNewUI;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.common.TrackingPresenter;
import com.quatalia.farmxtension.ui.main_events.EventFilterDialogNewUI;
import com.quatalia.farmxtension.ui.main_events.MainEventsMvpView;
import com.quatalia.farmxtension.ui.main_events.MainEventsPresenter;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.LogUtil;
import com.quatalia.farmxtension.util.ViewUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import javax.inject.Inject;

import org.hisp.dhis.client.sdk.ui.fragments.BaseFragment;
import org.hisp.dhis.client.sdk.ui.models.Picker;
import org.hisp.dhis.client.sdk.ui.models.ReportEntity;

import rx.subscriptions.CompositeSubscription;

public class MainEventFragmentTablet extends BaseFragment implements
        SwipyRefreshLayout.OnRefreshListener,
        MainEventsMvpView,
        EventFilterDialogNewUI.OnFilterAppliedListener {

    public static final String LAYOUT_MANAGER_KEY = "LAYOUT_MANAGER_KEY";
    private static final String STATE_IS_REFRESHING = "state:isRefreshing";
    private static final String ARG_PROGRAM_UID = "arg:programUid";
    /**
     * The fragment gets an empty arguments bundle, and neither parameter is stored in it. The
     * program uid is always taken from the host activity's intent by getArgProgramUid.
     */
    public static MainEventFragmentTablet newInstance(String program, String title) {
        MainEventFragmentTablet fragment = new MainEventFragmentTablet();

        // initializing arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }
    @Inject
    TrackingPresenter trackingPresenter;
    @Inject
    MainEventsPresenter mainEventsPresenter;
    @Inject
    MainEventAdapterNewUI mainEventAdapter;
    @BindView(R.id.tvFilter)
    TextView tvFilter;
    @BindView(R.id.tvSort)
    TextView tvSort;
    @BindView(R.id.rvList)
    RecyclerView rvList;
    @BindView(R.id.swipe_layout)
    SwipyRefreshLayout swipLayout;
    @BindView(R.id.layEmpty)
    LinearLayout layEmpty;
    @BindView(R.id.layLoader)
    RelativeLayout layLoader;
    @BindView(R.id.ivFiltered)
    ImageView ivFiltered;
    @BindView(R.id.lbl_add_quesioner)
    TextView lbl_add_quesioner;
    @BindView(R.id.ly_filter_sort)
    LinearLayout lyFilterSort;
    @BindView(R.id.toolbar)
    Toolbar mTopToolbar;
    @BindView(R.id.fab_add_quesioner)
    ExtendedFloatingActionButton fab_add_quesioner;
    private Unbinder mUnbinder;
    private CompositeSubscription subscription;
    private String filter = "", orderDirection = "DESC", currentFilter = "0";
    private boolean isNoAdd = false, isDLC = false;
    private boolean isRefreshing = false, isPickEvent = false;
    /**
     * The Handler is tied to the calling thread's looper. getActivity() is read only when the
     * runnable fires 100 ms later, not at call time.
     */
    private void hideKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.hideKeyboard(getActivity());
            }
        }, 100);
    }
    /**
     * Runs from onViewCreated, after ButterKnife has bound the views in onCreateView, because
     * updateButtonAndToolbar writes to lyFilterSort, lbl_add_quesioner and mTopToolbar.
     */
    private void setUpComponent() {
        subscription = new CompositeSubscription();
        // Update Button Label
        updateButtonAndToolbar();
    }
    /**
     * Hides the filter/sort row and titles the toolbar and label with the program name. It then
     * searches the program tree two levels deep, the top-level programs and their direct children,
     * for the uid. On the first match, the hint is lowercased and stripped of ".png" to form a
     * drawable name. For example, hint "Farm.PNG" becomes "farm.png", then "farm". That name
     * resolves to R.drawable.farm if it exists, else to ic_all_program.
     */
    private void updateButtonAndToolbar(){
        setToolbarTitle(KtvDbHelper.getUidtoName(getArgProgramUid()));
        lyFilterSort.setVisibility(View.GONE);
        lbl_add_quesioner.setText(getString(R.string.create)+" "+KtvDbHelper.getUidtoName(getArgProgramUid()));
        Picker ktv = KtvDbHelper.getInstance().getKtvProgram();
        boolean isIconed = false;
        // Each top-level program is checked before its own children, so a parent match wins over
        // any child with the same id. If nothing matches at either level, the label gets no icon.
        for (int i = 0; i < ktv.getChildren().size(); i++) {
            Picker program = ktv.getChildren().get(i);
            if (program.getId().equals(getArgProgramUid())) {
                String imageName = program.getHint().toLowerCase().replace(".png", "");
                int resID = getResources().getIdentifier(imageName, "drawable",
                        getActivity().getPackageName());
                // getIdentifier returns 0 when no drawable with that name exists in the app
                // package.
                if (resID == 0){
                    resID= R.drawable.ic_all_program;
                }
                Drawable draw = getResources().getDrawable(resID);

                int h = draw.getIntrinsicHeight();
                int w = draw.getIntrinsicWidth();
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's intrinsic size first.
                draw.setBounds(0, 0, w, h);
                lbl_add_quesioner.setCompoundDrawables(draw, null, null, null);
                isIconed = true;
                break;
            }

            for (int j = 0; j < program.getChildren().size(); j++) {
                Picker subProgram = program.getChildren().get(j);
                if (subProgram.getId().equals(getArgProgramUid())) {
                    String imageName = subProgram.getHint().toLowerCase().replace(".png", "");
                    int resID = getResources().getIdentifier(imageName, "drawable",
                            getActivity().getPackageName());
                    if (resID == 0){
                        resID= R.drawable.ic_all_program;
                    }
                    Drawable draw = getResources().getDrawable(resID);

                    int h = draw.getIntrinsicHeight();
                    int w = draw.getIntrinsicWidth();
                    draw.setBounds(0, 0, w, h);
                    lbl_add_quesioner.setCompoundDrawables(draw, null, null, null);
                    isIconed = true;
                    break;
                }
            }
            // The inner break only leaves the child loop; isIconed carries a child match out so
            // the outer loop stops too.
            if (isIconed)
                break;
        }

    }
    /**
     * Does nothing but log when the toolbar is not bound. The title is set before the action bar
     * calls, so it stays even if those calls throw. Exceptions are caught and printed, such as a
     * host that is not an AppCompatActivity or has no support action bar.
     */
    protected void setToolbarTitle( String title )
    {
        if ( mTopToolbar != null )
        {
            // setDisplayOptions(int) replaces every display flag with DISPLAY_HOME_AS_UP alone,
            // clearing the show-home and show-title flags set just before. The following
            // setDisplayShowTitleEnabled(true) turns the title back on.
            try {
                LogUtil.info(AppHelper.getCurrUser() + " # # open screen fragment" + title);
                mTopToolbar.setTitle( title );
                (( AppCompatActivity ) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                (( AppCompatActivity ) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
                (( AppCompatActivity ) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
                (( AppCompatActivity ) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Log.e("TAG","mTopToolbar iS NULL!");
        }
    }
    /**
     * Needs the fragment to be attached, since getActivity() is dereferenced directly. It returns
     * null when the host intent carries no such extra.
     */
    public String getArgProgramUid() {
        return getActivity().getIntent().getStringExtra(ARG_PROGRAM_UID);
    }

    /* Override Function And Parameter*/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_event_tablet, container, false);
        // mUnbinder is the binder that onDestroyView must call to release these views. Injection
        // follows binding, and both finish before onViewCreated uses the fields.
        mUnbinder = ButterKnife.bind(this, v);
        ((BaseActivity) getActivity()).activityComponent().inject(this);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpComponent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view field so the fragment keeps no reference to its destroyed view
        // hierarchy. A second unbind on the same binder throws IllegalStateException.
        mUnbinder.unbind();
    }

    @Override
    public void onFilterApplied(List<String> filter, List<String> sort) {

    }


    @Override
    public void onSuccess(List<ReportEntity> reportEntities) {

    }

    @Override
    public void onSuccessAppend(List<ReportEntity> reportEntities) {

    }

    @Override
    public void onError(String messageError) {


    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

    }
}
