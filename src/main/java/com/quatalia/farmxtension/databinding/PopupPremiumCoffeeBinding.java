/*
 * Wraps the popup_premium_coffee layout, exposing its CardView root and seven child views as typed
 * final fields. Each inflate overload inflates the layout and passes the resulting root to bind.
 * bind looks up every id in a fixed order and either returns a fully populated instance or throws
 * NullPointerException naming the first id missing. No instance can hold a null view field.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

public final class PopupPremiumCoffeeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnLater;

  @NonNull
  public final ImageView ivPlus;

  @NonNull
  public final LinearLayout lyBgNonPlus;

  @NonNull
  public final LinearLayout lyBgPlus;

  @NonNull
  public final ImageView nonPlus;

  /**
   * Private, so the only route to an instance is bind after all seven lookups succeed.
   */
  private PopupPremiumCoffeeBinding(@NonNull CardView rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnConfirm, @NonNull TextView btnLater, @NonNull ImageView ivPlus,
      @NonNull LinearLayout lyBgNonPlus, @NonNull LinearLayout lyBgPlus,
      @NonNull ImageView nonPlus) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.btnLater = btnLater;
    this.ivPlus = ivPlus;
    this.lyBgNonPlus = lyBgNonPlus;
    this.lyBgPlus = lyBgPlus;
    this.nonPlus = nonPlus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPremiumCoffeeBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the caller must add getRoot to a container and gets no parent
    // layout params during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPremiumCoffeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then attaches with addView only on request; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_premium_coffee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPremiumCoffeeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // Each typed lookup also expects the found view to match the field's class: btn_confirm, for
      // example, must be a TextView.
      id = R.id.btnClose;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_later;
      TextView btnLater = rootView.findViewById(id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.ivPlus;
      ImageView ivPlus = rootView.findViewById(id);
      if (ivPlus == null) {
        break missingId;
      }

      id = R.id.lyBgNonPlus;
      LinearLayout lyBgNonPlus = rootView.findViewById(id);
      if (lyBgNonPlus == null) {
        break missingId;
      }

      id = R.id.lyBgPlus;
      LinearLayout lyBgPlus = rootView.findViewById(id);
      if (lyBgPlus == null) {
        break missingId;
      }

      id = R.id.nonPlus;
      ImageView nonPlus = rootView.findViewById(id);
      if (nonPlus == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their views.
      return new PopupPremiumCoffeeBinding((CardView) rootView, btnClose, btnConfirm, btnLater,
          ivPlus, lyBgNonPlus, lyBgPlus, nonPlus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a layout lacking a required id. The name gives package, type and entry, as in
    // "com.quatalia.farmxtension:id/btnClose".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
