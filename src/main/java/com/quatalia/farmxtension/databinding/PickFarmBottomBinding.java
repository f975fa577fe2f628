/*
 * Wraps the pick_farm_bottom layout, exposing its RelativeLayout root and six child views, among
 * them a RecyclerView, as typed final fields. Both inflate overloads inflate the layout and then
 * hand the root to bind. bind resolves every id before building the instance and throws
 * NullPointerException for the first one absent. An instance therefore always holds six non-null
 * views.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

public final class PickFarmBottomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View border;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final RelativeLayout llTop;

  @NonNull
  public final RecyclerView rvFarms;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final View view6;

  private PickFarmBottomBinding(@NonNull RelativeLayout rootView, @NonNull View border,
      @NonNull ImageView btnClose, @NonNull RelativeLayout llTop, @NonNull RecyclerView rvFarms,
      @NonNull TextView tvDialogTitle, @NonNull View view6) {
    this.rootView = rootView;
    this.border = border;
    this.btnClose = btnClose;
    this.llTop = llTop;
    this.rvFarms = rvFarms;
    this.tvDialogTitle = tvDialogTitle;
    this.view6 = view6;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickFarmBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent layout params; the caller attaches getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickFarmBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and addView runs only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.pick_farm_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickFarmBottomBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // The order of lookups decides which id the error names: with both border and view6 missing,
      // border is reported.
      id = R.id.border;
      View border = rootView.findViewById(id);
      if (border == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.ll_top;
      RelativeLayout llTop = rootView.findViewById(id);
      if (llTop == null) {
        break missingId;
      }

      id = R.id.rvFarms;
      RecyclerView rvFarms = rootView.findViewById(id);
      if (rvFarms == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.view6;
      View view6 = rootView.findViewById(id);
      if (view6 == null) {
        break missingId;
      }

      return new PickFarmBottomBinding((RelativeLayout) rootView, border, btnClose, llTop, rvFarms,
          tvDialogTitle, view6);
    }
    // Builds a message such as "Missing required view with ID:
    // com.quatalia.farmxtension:id/btn_close" from the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
