/*
 * Wraps the collapse_control_alarm_list_section layout, exposing its single Button through a final
 * field next to the ConstraintLayout root. Both inflate overloads end in bind, so the same lookup
 * and check apply whether the binding comes from a fresh inflation or from an existing view.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CollapseControlAlarmListSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alarmListSectionCollapseControlButton;

  private CollapseControlAlarmListSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button alarmListSectionCollapseControlButton) {
    this.rootView = rootView;
    this.alarmListSectionCollapseControlButton = alarmListSectionCollapseControlButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollapseControlAlarmListSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout params declared on the layout's root are not applied until
    // the caller adds the view to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapseControlAlarmListSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the addView below is the only place the root joins the
    // parent.
    View root = inflater.inflate(R.layout.collapse_control_alarm_list_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapseControlAlarmListSectionBinding bind(@NonNull View rootView) {
    // A missing button becomes a NullPointerException whose message carries the ID's full resource
    // name, instead of leaving a null field in the binding.
    int id = R.id.alarmListSectionCollapseControlButton;
    Button alarmListSectionCollapseControlButton = rootView.findViewById(id);
    if (alarmListSectionCollapseControlButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new CollapseControlAlarmListSectionBinding((ConstraintLayout) rootView,
        alarmListSectionCollapseControlButton);
  }
}
