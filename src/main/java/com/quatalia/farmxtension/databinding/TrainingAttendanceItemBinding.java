/*
 * Wraps the training_attendance_item layout, exposing its CardView root and fifteen child views as
 * typed final fields, one of them a FontTextView from the DHIS2 client SDK. Both inflate overloads
 * inflate the layout, optionally add it to a parent, and return bind's result. bind resolves all
 * fifteen ids in a fixed order and throws NullPointerException naming the first one absent, so a
 * built instance never holds a null view. It shares chkSecondSession, chkfirstSesion, more_button,
 * tvMemberID, tvMemberName, tvTrainingSubstitute, tvTrainingSubstituteType and view_divider with
 * TrainingAttendanceItemBackupBinding, adding the icons, signature image, sync status text, member
 * type, substitute name and view9.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

import org.hisp.dhis.client.sdk.ui.views.FontTextView;

public final class TrainingAttendanceItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox chkSecondSession;

  @NonNull
  public final CheckBox chkfirstSesion;

  @NonNull
  public final ImageView icEventLog;

  @NonNull
  public final ImageView icVideoStatus;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageView signatureImage;

  @NonNull
  public final FontTextView textviewLineStatusSync;

  @NonNull
  public final TextView tvMemberID;

  @NonNull
  public final TextView tvMemberName;

  @NonNull
  public final TextView tvMemberType;

  @NonNull
  public final TextView tvTrainingSubstitute;

  @NonNull
  public final TextView tvTrainingSubstituteName;

  @NonNull
  public final TextView tvTrainingSubstituteType;

  @NonNull
  public final View view9;

  @NonNull
  public final View viewDivider;

  /**
   * Private; only bind calls it, after checking every view argument for null.
   */
  private TrainingAttendanceItemBinding(@NonNull CardView rootView,
      @NonNull CheckBox chkSecondSession, @NonNull CheckBox chkfirstSesion,
      @NonNull ImageView icEventLog, @NonNull ImageView icVideoStatus,
      @NonNull ImageButton moreButton, @NonNull ImageView signatureImage,
      @NonNull FontTextView textviewLineStatusSync, @NonNull TextView tvMemberID,
      @NonNull TextView tvMemberName, @NonNull TextView tvMemberType,
      @NonNull TextView tvTrainingSubstitute, @NonNull TextView tvTrainingSubstituteName,
      @NonNull TextView tvTrainingSubstituteType, @NonNull View view9, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.chkSecondSession = chkSecondSession;
    this.chkfirstSesion = chkfirstSesion;
    this.icEventLog = icEventLog;
    this.icVideoStatus = icVideoStatus;
    this.moreButton = moreButton;
    this.signatureImage = signatureImage;
    this.textviewLineStatusSync = textviewLineStatusSync;
    this.tvMemberID = tvMemberID;
    this.tvMemberName = tvMemberName;
    this.tvMemberType = tvMemberType;
    this.tvTrainingSubstitute = tvTrainingSubstitute;
    this.tvTrainingSubstituteName = tvTrainingSubstituteName;
    this.tvTrainingSubstituteType = tvTrainingSubstituteType;
    this.view9 = view9;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Returns the CardView given to bind, which is the view to add to a list or container.
    return rootView;
  }

  @NonNull
  public static TrainingAttendanceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the caller adds getRoot itself and inflation has no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainingAttendanceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then calls addView only when attachToParent is true; that case
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.training_attendance_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainingAttendanceItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      // The fixed order sets which id the error names: if both chkSecondSession and view9 are
      // absent, chkSecondSession is reported.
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

      id = R.id.ic_event_log;
      ImageView icEventLog = rootView.findViewById(id);
      if (icEventLog == null) {
        break missingId;
      }

      id = R.id.ic_video_status;
      ImageView icVideoStatus = rootView.findViewById(id);
      if (icVideoStatus == null) {
        break missingId;
      }

      id = R.id.more_button;
      ImageButton moreButton = rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.signature_image;
      ImageView signatureImage = rootView.findViewById(id);
      if (signatureImage == null) {
        break missingId;
      }

      id = R.id.textview_line_status_sync;
      // The view under this id must be a FontTextView; a plain TextView here fails the assignment
      // with ClassCastException rather than the missing-view error.
      FontTextView textviewLineStatusSync = rootView.findViewById(id);
      if (textviewLineStatusSync == null) {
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

      id = R.id.tvMemberType;
      TextView tvMemberType = rootView.findViewById(id);
      if (tvMemberType == null) {
        break missingId;
      }

      id = R.id.tvTrainingSubstitute;
      TextView tvTrainingSubstitute = rootView.findViewById(id);
      if (tvTrainingSubstitute == null) {
        break missingId;
      }

      id = R.id.tvTrainingSubstituteName;
      TextView tvTrainingSubstituteName = rootView.findViewById(id);
      if (tvTrainingSubstituteName == null) {
        break missingId;
      }

      id = R.id.tvTrainingSubstituteType;
      TextView tvTrainingSubstituteType = rootView.findViewById(id);
      if (tvTrainingSubstituteType == null) {
        break missingId;
      }

      id = R.id.view9;
      View view9 = rootView.findViewById(id);
      if (view9 == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = rootView.findViewById(id);
      if (viewDivider == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new TrainingAttendanceItemBinding((CardView) rootView, chkSecondSession, chkfirstSesion,
          icEventLog, icVideoStatus, moreButton, signatureImage, textviewLineStatusSync, tvMemberID,
          tvMemberName, tvMemberType, tvTrainingSubstitute, tvTrainingSubstituteName,
          tvTrainingSubstituteType, view9, viewDivider);
    }
    // Runs only after a break, so id is the missing view's id, turned here into its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message gives the full resource name, such as "com.quatalia.farmxtension:id/view9",
    // naming the id that the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
