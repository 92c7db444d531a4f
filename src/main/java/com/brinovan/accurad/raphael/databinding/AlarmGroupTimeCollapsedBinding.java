/*
 * Binds the alarm_group_time_collapsed layout, a LinearLayout root holding an icon image view and
 * two text views for start and end times. inflate creates the tree from that layout and delegates
 * to bind. bind looks up the three ids under the given root and either returns a binding with all
 * of them or throws naming the first one missing. The same three ids are also looked up by
 * CellAlarmGroupBinding, which reaches them through its own root.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class AlarmGroupTimeCollapsedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView alarmListCellIconImageView;

  @NonNull
  public final TextView alarmListCellLeftPanelCollapsedTimeEnd;

  @NonNull
  public final TextView alarmListCellLeftPanelCollapsedTimeStart;

  private AlarmGroupTimeCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView alarmListCellIconImageView,
      @NonNull TextView alarmListCellLeftPanelCollapsedTimeEnd,
      @NonNull TextView alarmListCellLeftPanelCollapsedTimeStart) {
    // Fields are final and assigned once here, so a binding keeps pointing at the views found at
    // bind time even if the tree changes later.
    this.rootView = rootView;
    this.alarmListCellIconImageView = alarmListCellIconImageView;
    this.alarmListCellLeftPanelCollapsedTimeEnd = alarmListCellLeftPanelCollapsedTimeEnd;
    this.alarmListCellLeftPanelCollapsedTimeStart = alarmListCellLeftPanelCollapsedTimeStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmGroupTimeCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, leaving placement of getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmGroupTimeCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when supplied, only informs the root's layout params. Attachment is done by
    // addView below, which requires parent to be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.alarm_group_time_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmGroupTimeCollapsedBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.alarmListCellIconImageView;
      ImageView alarmListCellIconImageView = rootView.findViewById(id);
      if (alarmListCellIconImageView == null) {
        break missingId;
      }

      // The end time is looked up before the start time. So if both are absent, the error names
      // alarmListCellLeftPanelCollapsedTimeEnd.
      id = R.id.alarmListCellLeftPanelCollapsedTimeEnd;
      TextView alarmListCellLeftPanelCollapsedTimeEnd = rootView.findViewById(id);
      if (alarmListCellLeftPanelCollapsedTimeEnd == null) {
        break missingId;
      }

      id = R.id.alarmListCellLeftPanelCollapsedTimeStart;
      TextView alarmListCellLeftPanelCollapsedTimeStart = rootView.findViewById(id);
      if (alarmListCellLeftPanelCollapsedTimeStart == null) {
        break missingId;
      }

      // This cast requires the root to be a LinearLayout, unlike the ConstraintLayout roots of the
      // other bindings here. Any other type throws ClassCastException.
      return new AlarmGroupTimeCollapsedBinding((LinearLayout) rootView,
          alarmListCellIconImageView, alarmListCellLeftPanelCollapsedTimeEnd,
          alarmListCellLeftPanelCollapsedTimeStart);
    }
    // id still holds the value set just before the failed findViewById, so the message names
    // exactly the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
