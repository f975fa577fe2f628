/*
 * Sets up the tablet screen for one program. getStartIntent stores the program uid as an intent
 * extra under "arg:programUid". onCreate then injects dependencies, inflates the two-pane layout
 * and binds its views. On a fresh start only, it adds the event list fragment and the menu
 * fragment. The list fragment reads the uid back from this activity's intent, not from its own
 * arguments, so the activity should be started through getStartIntent.
 */
package com.quatalia.farmxtension.ui.main_events.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.ui.base.BaseActivity;

public class MainEventActivityTablet extends BaseActivity {
    private static final String ARG_PROGRAM_UID = "arg:programUid";
    /**
     * The extra key must stay equal to ARG_PROGRAM_UID in MainEventFragmentTablet, whose
     * getArgProgramUid reads it from getActivity().getIntent(). If the extra is absent,
     * getStringExtra yields null.
     */
    public static Intent getStartIntent(Context context, String program) {
        Intent intent = new Intent(context, MainEventActivityTablet.class);
        intent.putExtra(ARG_PROGRAM_UID, program);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityComponent().inject(this);
        setContentView(R.layout.activity_main_event_tablet);
        ButterKnife.bind(MainEventActivityTablet.this);
        // Two transactions fill the main list pane and the side menu pane. Both container ids must
        // exist in activity_main_event_tablet.
        // After a rotation the fragment manager has already restored both panes.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.fragment_main_menu, MainEventFragmentTablet.class, null)
                .commit();
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.fragment_sub_menu, MainEventMenuFragmentTablet.class, null)
                .commit();
    }
}
