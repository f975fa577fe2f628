/*
 * Binds MainEventFragmentTablet's view fields to its inflated layout. ButterKnife.bind(this, v) in
 * the fragment finds this class by the "_ViewBinding" name suffix and returns an instance as the
 * Unbinder. The constructor resolves each view id in source and assigns it to the matching
 * fragment field. unbind, called once from onDestroyView, sets those same fields back to null.
 */
package com.quatalia.farmxtension.ui.main_events.tablet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.quatalia.farmxtension.R;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class MainEventFragmentTablet_ViewBinding implements Unbinder {
  private MainEventFragmentTablet target;

  @UiThread
  public MainEventFragmentTablet_ViewBinding(MainEventFragmentTablet target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or its view has another
    // class, naming the field in the message. A layout lacking any of these ids therefore fails at
    // bind time, not later.
    target.tvFilter = Utils.findRequiredViewAsType(source, R.id.tvFilter, "field 'tvFilter'", TextView.class);
    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tvSort, "field 'tvSort'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.swipLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipLayout'", SwipyRefreshLayout.class);
    target.layEmpty = Utils.findRequiredViewAsType(source, R.id.layEmpty, "field 'layEmpty'", LinearLayout.class);
    target.layLoader = Utils.findRequiredViewAsType(source, R.id.layLoader, "field 'layLoader'", RelativeLayout.class);
    target.ivFiltered = Utils.findRequiredViewAsType(source, R.id.ivFiltered, "field 'ivFiltered'", ImageView.class);
    target.lbl_add_quesioner = Utils.findRequiredViewAsType(source, R.id.lbl_add_quesioner, "field 'lbl_add_quesioner'", TextView.class);
    target.lyFilterSort = Utils.findRequiredViewAsType(source, R.id.ly_filter_sort, "field 'lyFilterSort'", LinearLayout.class);
    target.mTopToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mTopToolbar'", Toolbar.class);
    target.fab_add_quesioner = Utils.findRequiredViewAsType(source, R.id.fab_add_quesioner, "field 'fab_add_quesioner'", ExtendedFloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainEventFragmentTablet target = this.target;
    // target is cleared before the fields are, so this binder drops its fragment reference and any
    // later unbind call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the eleven fields assigned in the constructor; adding a binding means adding
    // it in both places.
    target.tvFilter = null;
    target.tvSort = null;
    target.rvList = null;
    target.swipLayout = null;
    target.layEmpty = null;
    target.layLoader = null;
    target.ivFiltered = null;
    target.lbl_add_quesioner = null;
    target.lyFilterSort = null;
    target.mTopToolbar = null;
    target.fab_add_quesioner = null;
  }
}
