/*
 * Binds the views of the training_list_detail_new_backup layout to typed, final fields so callers
 * can reach them without doing their own lookups. Either inflate overload creates the view tree
 * and hands it to bind. bind looks up twenty-four child views by ID under the root and stops at
 * the first one that is absent; otherwise it passes all of them, with the root, to the private
 * constructor. The resulting object holds only references, so it is tied to the inflated tree it
 * came from. getRoot returns the top ScrollView that callers place on screen.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

/**
 * Instances can only be built through bind, because the constructor is private, so every field is
 * non-null once an instance exists.
 */
public final class TrainingListDetailNewBackupBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imTrainingDetailExt;

  @NonNull
  public final ImageView imTrainingDetailFf;

  /**
   * Only the view reference is held here. No adapter or layout manager is set in this class, so
   * callers must configure the list before it shows items.
   */
  @NonNull
  public final RecyclerView rvTrainingDetailDuration;

  /**
   * Looked up by the IDs textView27, textView29, textView32 and textView48. A layout lacking any
   * one of them makes bind throw.
   */
  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView29;

  @NonNull
  public final TextView textView32;

  @NonNull
  public final TextView textView48;

  @NonNull
  public final TextView tvBatch;

  @NonNull
  public final TextView tvCertificateHolder;

  @NonNull
  public final TextView tvCertification;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvFacilitator1;

  @NonNull
  public final TextView tvFacilitator2;

  @NonNull
  public final TextView tvFarmerGroup;

  @NonNull
  public final TextView tvParticipants;

  @NonNull
  public final TextView tvSmeName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSubTopic;

  @NonNull
  public final TextView tvTopic;

  @NonNull
  public final TextView tvTotLocation;

  @NonNull
  public final TextView tvTrainingDetailExtDesc;

  @NonNull
  public final TextView tvTrainingDetailFfDesc;

  @NonNull
  public final TextView tvTrainingEndDate;

  @NonNull
  public final TextView tvTrainingStartDate;

  /**
   * Takes the views in the same order bind looks them up and stores each without checks. It relies
   * on bind having already rejected nulls.
   */
  private TrainingListDetailNewBackupBinding(@NonNull ScrollView rootView,
      @NonNull ImageView imTrainingDetailExt, @NonNull ImageView imTrainingDetailFf,
      @NonNull RecyclerView rvTrainingDetailDuration, @NonNull TextView textView27,
      @NonNull TextView textView29, @NonNull TextView textView32, @NonNull TextView textView48,
      @NonNull TextView tvBatch, @NonNull TextView tvCertificateHolder,
      @NonNull TextView tvCertification, @NonNull TextView tvDuration,
      @NonNull TextView tvFacilitator1, @NonNull TextView tvFacilitator2,
      @NonNull TextView tvFarmerGroup, @NonNull TextView tvParticipants,
      @NonNull TextView tvSmeName, @NonNull TextView tvStatus, @NonNull TextView tvSubTopic,
      @NonNull TextView tvTopic, @NonNull TextView tvTotLocation,
      @NonNull TextView tvTrainingDetailExtDesc, @NonNull TextView tvTrainingDetailFfDesc,
      @NonNull TextView tvTrainingEndDate, @NonNull TextView tvTrainingStartDate) {
    this.rootView = rootView;
    this.imTrainingDetailExt = imTrainingDetailExt;
    this.imTrainingDetailFf = imTrainingDetailFf;
    this.rvTrainingDetailDuration = rvTrainingDetailDuration;
    this.textView27 = textView27;
    this.textView29 = textView29;
    this.textView32 = textView32;
    this.textView48 = textView48;
    this.tvBatch = tvBatch;
    this.tvCertificateHolder = tvCertificateHolder;
    this.tvCertification = tvCertification;
    this.tvDuration = tvDuration;
    this.tvFacilitator1 = tvFacilitator1;
    this.tvFacilitator2 = tvFacilitator2;
    this.tvFarmerGroup = tvFarmerGroup;
    this.tvParticipants = tvParticipants;
    this.tvSmeName = tvSmeName;
    this.tvStatus = tvStatus;
    this.tvSubTopic = tvSubTopic;
    this.tvTopic = tvTopic;
    this.tvTotLocation = tvTotLocation;
    this.tvTrainingDetailExtDesc = tvTrainingDetailExtDesc;
    this.tvTrainingDetailFfDesc = tvTrainingDetailFfDesc;
    this.tvTrainingEndDate = tvTrainingEndDate;
    this.tvTrainingStartDate = tvTrainingStartDate;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes get no LayoutParams from a
   * container and the view is not attached. The caller adds it wherever it is needed.
   */
  @NonNull
  public static TrainingListDetailNewBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainingListDetailNewBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout's own root rather than the parent,
    // which is what bind needs to cast to ScrollView. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.training_list_detail_new_backup, parent, false);
    // Passing true requires a non-null parent. With a null parent, the addView call throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainingListDetailNewBackupBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the ID of the
    // view that was not found and the message below can name it.
    int id;
    // Labelled block used as a jump target. Each failed lookup breaks out to the throw below,
    // while a full success returns from inside and never reaches it.
    missingId: {
      // findViewById searches the root and all its descendants, and the lookups run in this fixed
      // order, so when several views are missing only the first in the sequence is reported. For
      // example, with both tvBatch and tvTopic absent, the message names tvBatch.
      id = R.id.im_training_detail_ext;
      ImageView imTrainingDetailExt = rootView.findViewById(id);
      if (imTrainingDetailExt == null) {
        break missingId;
      }

      id = R.id.im_training_detail_ff;
      ImageView imTrainingDetailFf = rootView.findViewById(id);
      if (imTrainingDetailFf == null) {
        break missingId;
      }

      id = R.id.rv_training_detail_duration;
      RecyclerView rvTrainingDetailDuration = rootView.findViewById(id);
      if (rvTrainingDetailDuration == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = rootView.findViewById(id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView29;
      TextView textView29 = rootView.findViewById(id);
      if (textView29 == null) {
        break missingId;
      }

      id = R.id.textView32;
      TextView textView32 = rootView.findViewById(id);
      if (textView32 == null) {
        break missingId;
      }

      id = R.id.textView48;
      TextView textView48 = rootView.findViewById(id);
      if (textView48 == null) {
        break missingId;
      }

      id = R.id.tvBatch;
      TextView tvBatch = rootView.findViewById(id);
      if (tvBatch == null) {
        break missingId;
      }

      id = R.id.tvCertificateHolder;
      TextView tvCertificateHolder = rootView.findViewById(id);
      if (tvCertificateHolder == null) {
        break missingId;
      }

      id = R.id.tvCertification;
      TextView tvCertification = rootView.findViewById(id);
      if (tvCertification == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = rootView.findViewById(id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvFacilitator1;
      TextView tvFacilitator1 = rootView.findViewById(id);
      if (tvFacilitator1 == null) {
        break missingId;
      }

      id = R.id.tvFacilitator2;
      TextView tvFacilitator2 = rootView.findViewById(id);
      if (tvFacilitator2 == null) {
        break missingId;
      }

      id = R.id.tvFarmerGroup;
      TextView tvFarmerGroup = rootView.findViewById(id);
      if (tvFarmerGroup == null) {
        break missingId;
      }

      id = R.id.tvParticipants;
      TextView tvParticipants = rootView.findViewById(id);
      if (tvParticipants == null) {
        break missingId;
      }

      id = R.id.tvSmeName;
      TextView tvSmeName = rootView.findViewById(id);
      if (tvSmeName == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvSubTopic;
      TextView tvSubTopic = rootView.findViewById(id);
      if (tvSubTopic == null) {
        break missingId;
      }

      id = R.id.tvTopic;
      TextView tvTopic = rootView.findViewById(id);
      if (tvTopic == null) {
        break missingId;
      }

      id = R.id.tvTotLocation;
      TextView tvTotLocation = rootView.findViewById(id);
      if (tvTotLocation == null) {
        break missingId;
      }

      id = R.id.tv_training_detail_ext_desc;
      TextView tvTrainingDetailExtDesc = rootView.findViewById(id);
      if (tvTrainingDetailExtDesc == null) {
        break missingId;
      }

      id = R.id.tv_training_detail_ff_desc;
      TextView tvTrainingDetailFfDesc = rootView.findViewById(id);
      if (tvTrainingDetailFfDesc == null) {
        break missingId;
      }

      id = R.id.tvTrainingEndDate;
      TextView tvTrainingEndDate = rootView.findViewById(id);
      if (tvTrainingEndDate == null) {
        break missingId;
      }

      id = R.id.tvTrainingStartDate;
      TextView tvTrainingStartDate = rootView.findViewById(id);
      if (tvTrainingStartDate == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ScrollView. Any other root type throws
      // ClassCastException here, even when every child ID was found.
      return new TrainingListDetailNewBackupBinding((ScrollView) rootView, imTrainingDetailExt,
          imTrainingDetailFf, rvTrainingDetailDuration, textView27, textView29, textView32,
          textView48, tvBatch, tvCertificateHolder, tvCertification, tvDuration, tvFacilitator1,
          tvFacilitator2, tvFarmerGroup, tvParticipants, tvSmeName, tvStatus, tvSubTopic, tvTopic,
          tvTotLocation, tvTrainingDetailExtDesc, tvTrainingDetailFfDesc, tvTrainingEndDate,
          tvTrainingStartDate);
    }
    // getResourceName returns the full "package:type/entry" form. For example, an absent tvBatch
    // gives "com.quatalia.farmxtension:id/tvBatch" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
