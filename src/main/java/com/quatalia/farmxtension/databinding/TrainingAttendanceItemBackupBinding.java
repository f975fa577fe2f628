/*
 * Wraps the training_attendance_item_backup layout, exposing its CardView root and nine child
 * views, including two CheckBoxes and an ImageButton, as typed final fields. Both inflate
 * overloads inflate the layout, optionally add it to a parent, and return bind's result. bind
 * checks every required id in order and throws NullPointerException naming the first one absent,
 * so a returned instance has all nine views. Several ids here, such as chkSecondSession and
 * more_button, are also looked up by TrainingAttendanceItemBinding, but each class inflates its
 * own layout.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

public final class TrainingAttendanceItemBackupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox chkSecondSession;

  @NonNull
  public final CheckBox chkfirstSesion;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final TextView tvMemberID;

  @NonNull
  public final TextView tvMemberName;

  @NonNull
  public final TextView tvTrainingSubstitute;

  @NonNull
  public final TextView tvTrainingSubstituteType;

  @NonNull
  public final TextView tvTrainingSubstituteTypeID;

  @NonNull
  public final View viewDivider;

  /**
   * Private, reachable only from bind once every view has been found.
   */
  private TrainingAttendanceItemBackupBinding(@NonNull CardView rootView,
      @NonNull CheckBox chkSecondSession, @NonNull CheckBox chkfirstSesion,
      @NonNull ImageButton moreButton, @NonNull TextView tvMemberID,
      @NonNull TextView tvMemberName, @NonNull TextView tvTrainingSubstitute,
      @NonNull TextView tvTrainingSubstituteType, @NonNull TextView tvTrainingSubstituteTypeID,
      @NonNull View viewDivider) {
    this.rootView = rootView;
    this.chkSecondSession = chkSecondSession;
    this.chkfirstSesion = chkfirstSesion;
    this.moreButton = moreButton;
    this.tvMemberID = tvMemberID;
    this.tvMemberName = tvMemberName;
    this.tvTrainingSubstitute = tvTrainingSubstitute;
    this.tvTrainingSubstituteType = tvTrainingSubstituteType;
    this.tvTrainingSubstituteTypeID = tvTrainingSubstituteTypeID;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainingAttendanceItemBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the tree detached with no parent layout params; the caller must attach getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainingAttendanceItemBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation; addView runs only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.training_attendance_item_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainingAttendanceItemBackupBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // Order matters for the error only: if chkSecondSession and view_divider are both missing,
      // chkSecondSession is the id reported.
      id = R.id.chkSecondSession;
      CheckBox chkSecondSession = rootView.findViewById(id);
      if (chkSecondSession == null) {
        break missingId;
      }

      id = R.id.chkfirstSesion;
      CheckBox chkfirstSesion = rootView.findViewById(id);
      if (chkfirstSesion == null) {
        break missingId;
      }

      id = R.id.more_button;
      ImageButton moreButton = rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.tvMemberID;
      TextView tvMemberID = rootView.findViewById(id);
      if (tvMemberID == null) {
        break missingId;
      }

      id = R.id.tvMemberName;
      TextView tvMemberName = rootView.findViewById(id);
      if (tvMemberName == null) {
        break missingId;
      }

      id = R.id.tvTrainingSubstitute;
      TextView tvTrainingSubstitute = rootView.findViewById(id);
      if (tvTrainingSubstitute == null) {
        break missingId;
      }

      id = R.id.tvTrainingSubstituteType;
      TextView tvTrainingSubstituteType = rootView.findViewById(id);
      if (tvTrainingSubstituteType == null) {
        break missingId;
      }

      id = R.id.tvTrainingSubstituteTypeID;
      TextView tvTrainingSubstituteTypeID = rootView.findViewById(id);
      if (tvTrainingSubstituteTypeID == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = rootView.findViewById(id);
      if (viewDivider == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views.
      return new TrainingAttendanceItemBackupBinding((CardView) rootView, chkSecondSession,
          chkfirstSesion, moreButton, tvMemberID, tvMemberName, tvTrainingSubstitute,
          tvTrainingSubstituteType, tvTrainingSubstituteTypeID, viewDivider);
    }
    // id still holds the failed lookup's id, which getResourceName converts to its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as NullPointerException with the resource name, such as
    // "com.quatalia.farmxtension:id/more_button".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
