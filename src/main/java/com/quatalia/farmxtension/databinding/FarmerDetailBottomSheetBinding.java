/*
 * Holds typed references to the views of the farmer_detail_bottom_sheet layout so that callers can
 * reach them without their own id lookups. Either inflate method builds the view tree with
 * LayoutInflater, optionally adds it to a parent, and then hands the root to bind. bind checks
 * every expected id under that root in a fixed order, and it either builds the binding or throws
 * naming the first id it could not find. All view fields are final and set once by the private
 * constructor, so an instance only exists when every lookup succeeded.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

/**
 * Implements ViewBinding, so code that only knows that interface can still reach the layout's top
 * view through getRoot.
 */
public final class FarmerDetailBottomSheetBinding implements ViewBinding {
  /**
   * The exact view object that was passed to bind, cast to ConstraintLayout, so the layout's top
   * element must be a ConstraintLayout or bind fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field below, this is found by id under rootView and is never null once the
   * binding exists, because bind refuses to construct the object if any lookup returns null.
   */
  @NonNull
  public final AppCompatButton appCompatButton;

  @NonNull
  public final AppCompatImageView appCompatImageView4;

  @NonNull
  public final AppCompatTextView appCompatTextView10;

  @NonNull
  public final AppCompatTextView appCompatTextView11;

  @NonNull
  public final AppCompatTextView appCompatTextView8;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final CardView cvContactInformation;

  @NonNull
  public final CardView cvGeneralInfo;

  @NonNull
  public final AppCompatEditText inpAddress;

  @NonNull
  public final AppCompatEditText inpFarmerCode;

  /**
   * A RadioGroup rather than an AppCompat widget, so callers read the chosen option through the
   * group's checked id instead of a text value.
   */
  @NonNull
  public final RadioGroup inpFarmerGender;

  @NonNull
  public final AppCompatEditText inpFarmerIdentification;

  @NonNull
  public final AppCompatEditText inpFarmerName;

  @NonNull
  public final AppCompatEditText inpPhoneNumber;

  /**
   * Typed as a plain ImageView, so any ImageView subclass in the layout satisfies the lookup.
   */
  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayoutCompat layoutGarden;

  @NonNull
  public final AppCompatTextView lblAddress;

  @NonNull
  public final AppCompatTextView lblCity;

  @NonNull
  public final AppCompatTextView lblContactInfo;

  @NonNull
  public final AppCompatTextView lblFarmerCode;

  @NonNull
  public final AppCompatTextView lblFarmerGender;

  @NonNull
  public final AppCompatTextView lblFarmerGroup;

  @NonNull
  public final AppCompatTextView lblFarmerGroupInformation;

  @NonNull
  public final AppCompatTextView lblFarmerIdentification;

  @NonNull
  public final AppCompatTextView lblFarmerName;

  @NonNull
  public final AppCompatTextView lblPhoneNumber;

  @NonNull
  public final AppCompatTextView lblPhoneType;

  @NonNull
  public final AppCompatTextView lblSubDistrict;

  @NonNull
  public final AppCompatTextView lblVillage;

  @NonNull
  public final LinearLayoutCompat linearLayoutCompat5;

  /**
   * The spinners from spCity down to spn show whatever adapter the caller attaches and hold no
   * data of their own after binding.
   */
  @NonNull
  public final AppCompatSpinner spCity;

  @NonNull
  public final AppCompatSpinner spFarmerGroup;

  @NonNull
  public final AppCompatSpinner spSubDistrict;

  @NonNull
  public final AppCompatSpinner spVillage;

  @NonNull
  public final AppCompatSpinner spn;

  /**
   * Private so that bind is the only way in, and bind calls it only after all thirty-five lookups
   * have produced non-null views; the parameters follow the same order as the fields.
   */
  private FarmerDetailBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton appCompatButton, @NonNull AppCompatImageView appCompatImageView4,
      @NonNull AppCompatTextView appCompatTextView10, @NonNull AppCompatTextView appCompatTextView11,
      @NonNull AppCompatTextView appCompatTextView8, @NonNull AppCompatButton btnNext,
      @NonNull CardView cvContactInformation, @NonNull CardView cvGeneralInfo,
      @NonNull AppCompatEditText inpAddress, @NonNull AppCompatEditText inpFarmerCode,
      @NonNull RadioGroup inpFarmerGender, @NonNull AppCompatEditText inpFarmerIdentification,
      @NonNull AppCompatEditText inpFarmerName, @NonNull AppCompatEditText inpPhoneNumber,
      @NonNull ImageView ivClose, @NonNull LinearLayoutCompat layoutGarden,
      @NonNull AppCompatTextView lblAddress, @NonNull AppCompatTextView lblCity,
      @NonNull AppCompatTextView lblContactInfo, @NonNull AppCompatTextView lblFarmerCode,
      @NonNull AppCompatTextView lblFarmerGender, @NonNull AppCompatTextView lblFarmerGroup,
      @NonNull AppCompatTextView lblFarmerGroupInformation,
      @NonNull AppCompatTextView lblFarmerIdentification,
      @NonNull AppCompatTextView lblFarmerName, @NonNull AppCompatTextView lblPhoneNumber,
      @NonNull AppCompatTextView lblPhoneType, @NonNull AppCompatTextView lblSubDistrict,
      @NonNull AppCompatTextView lblVillage, @NonNull LinearLayoutCompat linearLayoutCompat5,
      @NonNull AppCompatSpinner spCity, @NonNull AppCompatSpinner spFarmerGroup,
      @NonNull AppCompatSpinner spSubDistrict, @NonNull AppCompatSpinner spVillage,
      @NonNull AppCompatSpinner spn) {
    this.rootView = rootView;
    this.appCompatButton = appCompatButton;
    this.appCompatImageView4 = appCompatImageView4;
    this.appCompatTextView10 = appCompatTextView10;
    this.appCompatTextView11 = appCompatTextView11;
    this.appCompatTextView8 = appCompatTextView8;
    this.btnNext = btnNext;
    this.cvContactInformation = cvContactInformation;
    this.cvGeneralInfo = cvGeneralInfo;
    this.inpAddress = inpAddress;
    this.inpFarmerCode = inpFarmerCode;
    this.inpFarmerGender = inpFarmerGender;
    this.inpFarmerIdentification = inpFarmerIdentification;
    this.inpFarmerName = inpFarmerName;
    this.inpPhoneNumber = inpPhoneNumber;
    this.ivClose = ivClose;
    this.layoutGarden = layoutGarden;
    this.lblAddress = lblAddress;
    this.lblCity = lblCity;
    this.lblContactInfo = lblContactInfo;
    this.lblFarmerCode = lblFarmerCode;
    this.lblFarmerGender = lblFarmerGender;
    this.lblFarmerGroup = lblFarmerGroup;
    this.lblFarmerGroupInformation = lblFarmerGroupInformation;
    this.lblFarmerIdentification = lblFarmerIdentification;
    this.lblFarmerName = lblFarmerName;
    this.lblPhoneNumber = lblPhoneNumber;
    this.lblPhoneType = lblPhoneType;
    this.lblSubDistrict = lblSubDistrict;
    this.lblVillage = lblVillage;
    this.linearLayoutCompat5 = linearLayoutCompat5;
    this.spCity = spCity;
    this.spFarmerGroup = spFarmerGroup;
    this.spSubDistrict = spSubDistrict;
    this.spVillage = spVillage;
    this.spn = spn;
  }

  /**
   * Returns the same instance on every call, namely the view originally given to bind, not a fresh
   * lookup.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for callers that attach the view themselves, for example by passing getRoot
   * to setContentView or to a dialog.
   */
  @NonNull
  public static FarmerDetailBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup from which to create LayoutParams, so the
    // layout_* attributes on the top element are not applied until the view is added to some
    // parent.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the view is added to it directly
   * after inflation.
   */
  @NonNull
  public static FarmerDetailBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that LayoutParams matching the parent's type are built from the XML,
    // but false is always given for attaching so the inflater returns the inflated root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.farmer_detail_bottom_sheet, parent, false);
    // Attaching here instead of inside the inflater keeps root pointing at the layout's own top
    // view, which bind needs for its ConstraintLayout cast.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a view tree that lacks an expected id fails in the same way
    // whether it was inflated or supplied by the caller.
    return bind(root);
  }

  /**
   * findViewById searches rootView and all its descendants, so the ids may sit at any depth of the
   * tree. A view found under the right id but of a different class fails the typed assignment with
   * a ClassCastException rather than a null.
   */
  @NonNull
  public static FarmerDetailBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup leaves the labeled block with id still set to the id just tried; a full
    // success returns from inside the block, so the throw after it is reached only on failure.
    missingId: {
      // The order of these checks decides which id is reported: if appCompatButton is found but
      // appCompatImageView4 is not, the break happens with id equal to R.id.appCompatImageView4
      // and no later lookup runs.
      id = R.id.appCompatButton;
      AppCompatButton appCompatButton = rootView.findViewById(id);
      if (appCompatButton == null) {
        break missingId;
      }

      id = R.id.appCompatImageView4;
      AppCompatImageView appCompatImageView4 = rootView.findViewById(id);
      if (appCompatImageView4 == null) {
        break missingId;
      }

      id = R.id.appCompatTextView10;
      AppCompatTextView appCompatTextView10 = rootView.findViewById(id);
      if (appCompatTextView10 == null) {
        break missingId;
      }

      id = R.id.appCompatTextView11;
      AppCompatTextView appCompatTextView11 = rootView.findViewById(id);
      if (appCompatTextView11 == null) {
        break missingId;
      }

      id = R.id.appCompatTextView8;
      AppCompatTextView appCompatTextView8 = rootView.findViewById(id);
      if (appCompatTextView8 == null) {
        break missingId;
      }

      id = R.id.btn_next;
      AppCompatButton btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.cv_contact_information;
      CardView cvContactInformation = rootView.findViewById(id);
      if (cvContactInformation == null) {
        break missingId;
      }

      id = R.id.cv_general_info;
      CardView cvGeneralInfo = rootView.findViewById(id);
      if (cvGeneralInfo == null) {
        break missingId;
      }

      id = R.id.inp_address;
      AppCompatEditText inpAddress = rootView.findViewById(id);
      if (inpAddress == null) {
        break missingId;
      }

      id = R.id.inp_farmer_code;
      AppCompatEditText inpFarmerCode = rootView.findViewById(id);
      if (inpFarmerCode == null) {
        break missingId;
      }

      // The lookup typed as RadioGroup means a plain LinearLayout with this id would not satisfy
      // it even though RadioGroup extends LinearLayout.
      id = R.id.inp_farmer_gender;
      RadioGroup inpFarmerGender = rootView.findViewById(id);
      if (inpFarmerGender == null) {
        break missingId;
      }

      id = R.id.inp_farmer_identification;
      AppCompatEditText inpFarmerIdentification = rootView.findViewById(id);
      if (inpFarmerIdentification == null) {
        break missingId;
      }

      id = R.id.inp_farmer_name;
      AppCompatEditText inpFarmerName = rootView.findViewById(id);
      if (inpFarmerName == null) {
        break missingId;
      }

      id = R.id.inp_phone_number;
      AppCompatEditText inpPhoneNumber = rootView.findViewById(id);
      if (inpPhoneNumber == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layout_garden;
      LinearLayoutCompat layoutGarden = rootView.findViewById(id);
      if (layoutGarden == null) {
        break missingId;
      }

      id = R.id.lbl_address;
      AppCompatTextView lblAddress = rootView.findViewById(id);
      if (lblAddress == null) {
        break missingId;
      }

      id = R.id.lbl_city;
      AppCompatTextView lblCity = rootView.findViewById(id);
      if (lblCity == null) {
        break missingId;
      }

      id = R.id.lbl_contact_info;
      AppCompatTextView lblContactInfo = rootView.findViewById(id);
      if (lblContactInfo == null) {
        break missingId;
      }

      id = R.id.lbl_farmer_code;
      AppCompatTextView lblFarmerCode = rootView.findViewById(id);
      if (lblFarmerCode == null) {
        break missingId;
      }

      id = R.id.lbl_farmer_gender;
      AppCompatTextView lblFarmerGender = rootView.findViewById(id);
      if (lblFarmerGender == null) {
        break missingId;
      }

      id = R.id.lbl_farmer_group;
      AppCompatTextView lblFarmerGroup = rootView.findViewById(id);
      if (lblFarmerGroup == null) {
        break missingId;
      }

      id = R.id.lbl_farmer_group_information;
      AppCompatTextView lblFarmerGroupInformation = rootView.findViewById(id);
      if (lblFarmerGroupInformation == null) {
        break missingId;
      }

      id = R.id.lbl_farmer_identification;
      AppCompatTextView lblFarmerIdentification = rootView.findViewById(id);
      if (lblFarmerIdentification == null) {
        break missingId;
      }

      id = R.id.lbl_farmer_name;
      AppCompatTextView lblFarmerName = rootView.findViewById(id);
      if (lblFarmerName == null) {
        break missingId;
      }

      id = R.id.lbl_phone_number;
      AppCompatTextView lblPhoneNumber = rootView.findViewById(id);
      if (lblPhoneNumber == null) {
        break missingId;
      }

      id = R.id.lbl_phone_type;
      AppCompatTextView lblPhoneType = rootView.findViewById(id);
      if (lblPhoneType == null) {
        break missingId;
      }

      id = R.id.lbl_sub_district;
      AppCompatTextView lblSubDistrict = rootView.findViewById(id);
      if (lblSubDistrict == null) {
        break missingId;
      }

      id = R.id.lbl_village;
      AppCompatTextView lblVillage = rootView.findViewById(id);
      if (lblVillage == null) {
        break missingId;
      }

      // Ids from here on are checked only after every label before them was found, so a layout
      // missing several views reports just the earliest one in this sequence.
      id = R.id.linearLayoutCompat5;
      LinearLayoutCompat linearLayoutCompat5 = rootView.findViewById(id);
      if (linearLayoutCompat5 == null) {
        break missingId;
      }

      id = R.id.sp_city;
      AppCompatSpinner spCity = rootView.findViewById(id);
      if (spCity == null) {
        break missingId;
      }

      id = R.id.sp_farmer_group;
      AppCompatSpinner spFarmerGroup = rootView.findViewById(id);
      if (spFarmerGroup == null) {
        break missingId;
      }

      id = R.id.sp_sub_district;
      AppCompatSpinner spSubDistrict = rootView.findViewById(id);
      if (spSubDistrict == null) {
        break missingId;
      }

      id = R.id.sp_village;
      AppCompatSpinner spVillage = rootView.findViewById(id);
      if (spVillage == null) {
        break missingId;
      }

      // Last check: reaching the next statement means all thirty-five views were found.
      id = R.id.spn;
      AppCompatSpinner spn = rootView.findViewById(id);
      if (spn == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after the id checks, so a wrong top element type
      // surfaces as a ClassCastException and not as a missing-view error.
      return new FarmerDetailBottomSheetBinding((ConstraintLayout) rootView, appCompatButton,
          appCompatImageView4, appCompatTextView10, appCompatTextView11, appCompatTextView8, btnNext,
          cvContactInformation, cvGeneralInfo, inpAddress, inpFarmerCode, inpFarmerGender,
          inpFarmerIdentification, inpFarmerName, inpPhoneNumber, ivClose, layoutGarden,
          lblAddress, lblCity, lblContactInfo, lblFarmerCode, lblFarmerGender, lblFarmerGroup,
          lblFarmerGroupInformation, lblFarmerIdentification, lblFarmerName, lblPhoneNumber,
          lblPhoneType, lblSubDistrict, lblVillage, linearLayoutCompat5, spCity, spFarmerGroup,
          spSubDistrict, spVillage, spn);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message;
    // if the id is unknown to these resources, that call throws Resources.NotFoundException
    // instead.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
