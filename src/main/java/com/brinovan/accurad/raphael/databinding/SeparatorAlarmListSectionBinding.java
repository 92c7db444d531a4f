/*
 * Binds the separator_alarm_list_section layout, whose ConstraintLayout root holds one strip view.
 * It offers the same inflate-then-bind path as the other holders: inflate builds the tree, and
 * bind finds the strip by id and wraps both views.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class SeparatorAlarmListSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View alarmListSectionSeparatorStripView;

  private SeparatorAlarmListSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View alarmListSectionSeparatorStripView) {
    this.rootView = rootView;
    this.alarmListSectionSeparatorStripView = alarmListSectionSeparatorStripView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeparatorAlarmListSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): there is no parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeparatorAlarmListSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; addView does that when attachToParent is true,
    // which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.separator_alarm_list_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeparatorAlarmListSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alarmListSectionSeparatorStripView;
      View alarmListSectionSeparatorStripView = rootView.findViewById(id);
      if (alarmListSectionSeparatorStripView == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the bound tree's root is not a
      // ConstraintLayout.
      return new SeparatorAlarmListSectionBinding((ConstraintLayout) rootView,
          alarmListSectionSeparatorStripView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
