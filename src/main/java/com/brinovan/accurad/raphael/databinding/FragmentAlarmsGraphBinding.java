/*
 * Binds the fragment_alarms_graph layout, which holds two FrameLayout containers under a
 * ConstraintLayout root. Instances come only from bind, reached directly or through inflate. bind
 * fails on the first missing container.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentAlarmsGraphBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout alarmsGraphChartFragmentContainer;

  @NonNull
  public final FrameLayout alarmsGraphSegmentControlFragmentContainer;

  private FragmentAlarmsGraphBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout alarmsGraphChartFragmentContainer,
      @NonNull FrameLayout alarmsGraphSegmentControlFragmentContainer) {
    this.rootView = rootView;
    this.alarmsGraphChartFragmentContainer = alarmsGraphChartFragmentContainer;
    this.alarmsGraphSegmentControlFragmentContainer = alarmsGraphSegmentControlFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmsGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmsGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attaching is left to the check below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_alarms_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after any add, so a missing container throws while the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmsGraphBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the ID being looked up, so a break hands the failing one to the message; the
    // segment-control container is checked only if the chart container was found.
    missingId: {
      id = R.id.alarmsGraphChartFragmentContainer;
      FrameLayout alarmsGraphChartFragmentContainer = rootView.findViewById(id);
      if (alarmsGraphChartFragmentContainer == null) {
        break missingId;
      }

      id = R.id.alarmsGraphSegmentControlFragmentContainer;
      FrameLayout alarmsGraphSegmentControlFragmentContainer = rootView.findViewById(id);
      if (alarmsGraphSegmentControlFragmentContainer == null) {
        break missingId;
      }

      return new FragmentAlarmsGraphBinding((ConstraintLayout) rootView,
          alarmsGraphChartFragmentContainer, alarmsGraphSegmentControlFragmentContainer);
    }
    // If only the segment-control container is missing, id holds
    // R.id.alarmsGraphSegmentControlFragmentContainer and the message ends in that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
