/*
 * Wraps the loan_item_provider layout, exposing its root ConstraintLayout and eleven child views
 * as typed final fields. Both inflate overloads end in bind, which looks up every required id
 * under the root and throws a NullPointerException naming the first id it cannot find. An instance
 * therefore exists only when all eleven views were found. Callers either inflate a new view tree
 * or call bind on one they already hold, then read the fields and give getRoot to whatever hosts
 * the view.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

public final class LoanItemProviderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final View divMargin;

  @NonNull
  public final View divPackage;

  @NonNull
  public final AppCompatImageView ivInstitution;

  @NonNull
  public final AppCompatTextView lblMargin;

  @NonNull
  public final AppCompatTextView lblMaxLoan;

  @NonNull
  public final AppCompatTextView txtInstitutionName;

  @NonNull
  public final AppCompatTextView txtInstitutionStatus;

  @NonNull
  public final AppCompatTextView txtLoanMax;

  @NonNull
  public final AppCompatTextView txtLoanPackage;

  @NonNull
  public final AppCompatTextView txtMargin;

  /**
   * Private, so instances come only from bind, which has already checked that every view argument
   * is non-null.
   */
  private LoanItemProviderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSubmit, @NonNull View divMargin, @NonNull View divPackage,
      @NonNull AppCompatImageView ivInstitution, @NonNull AppCompatTextView lblMargin,
      @NonNull AppCompatTextView lblMaxLoan, @NonNull AppCompatTextView txtInstitutionName,
      @NonNull AppCompatTextView txtInstitutionStatus, @NonNull AppCompatTextView txtLoanMax,
      @NonNull AppCompatTextView txtLoanPackage, @NonNull AppCompatTextView txtMargin) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.divMargin = divMargin;
    this.divPackage = divPackage;
    this.ivInstitution = ivInstitution;
    this.lblMargin = lblMargin;
    this.lblMaxLoan = lblMaxLoan;
    this.txtInstitutionName = txtInstitutionName;
    this.txtInstitutionStatus = txtInstitutionStatus;
    this.txtLoanMax = txtLoanMax;
    this.txtLoanPackage = txtLoanPackage;
    this.txtMargin = txtMargin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoanItemProviderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree is built without a parent's layout params and
    // stays detached; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoanItemProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, and the root is added afterward with addView
    // only when asked; parent still supplies layout params during inflation. When attachToParent
    // is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.loan_item_provider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoanItemProviderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several ids are missing only the earliest is
      // reported: if both btn_submit and txt_margin are absent, the exception names btn_submit.
      id = R.id.btn_submit;
      AppCompatButton btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.div_margin;
      View divMargin = rootView.findViewById(id);
      if (divMargin == null) {
        break missingId;
      }

      id = R.id.div_package;
      View divPackage = rootView.findViewById(id);
      if (divPackage == null) {
        break missingId;
      }

      id = R.id.iv_institution;
      AppCompatImageView ivInstitution = rootView.findViewById(id);
      if (ivInstitution == null) {
        break missingId;
      }

      id = R.id.lbl_margin;
      AppCompatTextView lblMargin = rootView.findViewById(id);
      if (lblMargin == null) {
        break missingId;
      }

      id = R.id.lbl_max_loan;
      AppCompatTextView lblMaxLoan = rootView.findViewById(id);
      if (lblMaxLoan == null) {
        break missingId;
      }

      id = R.id.txt_institution_name;
      AppCompatTextView txtInstitutionName = rootView.findViewById(id);
      if (txtInstitutionName == null) {
        break missingId;
      }

      id = R.id.txt_institution_status;
      AppCompatTextView txtInstitutionStatus = rootView.findViewById(id);
      if (txtInstitutionStatus == null) {
        break missingId;
      }

      id = R.id.txt_loan_max;
      AppCompatTextView txtLoanMax = rootView.findViewById(id);
      if (txtLoanMax == null) {
        break missingId;
      }

      id = R.id.txt_loan_package;
      AppCompatTextView txtLoanPackage = rootView.findViewById(id);
      if (txtLoanPackage == null) {
        break missingId;
      }

      id = R.id.txt_margin;
      AppCompatTextView txtMargin = rootView.findViewById(id);
      if (txtMargin == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new LoanItemProviderBinding((ConstraintLayout) rootView, btnSubmit, divMargin,
          divPackage, ivInstitution, lblMargin, lblMaxLoan, txtInstitutionName, txtInstitutionStatus,
          txtLoanMax, txtLoanPackage, txtMargin);
    }
    // Runs only after a break, so id holds the missing view's id, and getResourceName turns it
    // into its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, such as
    // "com.quatalia.farmxtension:id/btn_submit", so the layout lacking the view can be traced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
