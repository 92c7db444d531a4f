/*
 * Wraps the fragment_dated_group_alarm_list layout, holding its root ConstraintLayout, a TextView
 * and a FrameLayout found by id. The inflate overloads inflate the layout, attach it to a parent
 * only when asked, and call bind. bind checks the two ids in order and throws for the first one it
 * does not find.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentDatedGroupAlarmListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currentAlarmGroupDate;

  @NonNull
  public final FrameLayout groupedAlarmListContent;

  private FragmentDatedGroupAlarmListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView currentAlarmGroupDate, @NonNull FrameLayout groupedAlarmListContent) {
    this.rootView = rootView;
    this.currentAlarmGroupDate = currentAlarmGroupDate;
    this.groupedAlarmListContent = groupedAlarmListContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatedGroupAlarmListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatedGroupAlarmListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to that
    // parent. The add below happens only when attachToParent is true, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_dated_group_alarm_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatedGroupAlarmListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each search so that a break leaves it on the failing view. If both views
      // are missing, only currentAlarmGroupDate is reported, because it is looked up first.
      id = R.id.currentAlarmGroupDate;
      TextView currentAlarmGroupDate = rootView.findViewById(id);
      if (currentAlarmGroupDate == null) {
        break missingId;
      }

      id = R.id.groupedAlarmListContent;
      FrameLayout groupedAlarmListContent = rootView.findViewById(id);
      if (groupedAlarmListContent == null) {
        break missingId;
      }

      // Both children were found, so the holder is built. The cast requires the root to be a
      // ConstraintLayout.
      return new FragmentDatedGroupAlarmListBinding((ConstraintLayout) rootView,
          currentAlarmGroupDate, groupedAlarmListContent);
    }
    // Reached only after a break; the message carries the resource name of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
