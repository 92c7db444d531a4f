/*
 * Binds the battery layout: a root ConstraintLayout with an image view for the empty state and a
 * level view. inflate creates the tree and calls bind. bind requires both ids to resolve before it
 * builds the binding.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class BatteryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView batteryEmptyView;

  /**
   * Typed only as View, so callers get just View methods here unless they cast.
   */
  @NonNull
  public final View batteryLevelView;

  private BatteryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView batteryEmptyView,
      @NonNull View batteryLevelView) {
    this.rootView = rootView;
    this.batteryEmptyView = batteryEmptyView;
    this.batteryLevelView = batteryLevelView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatteryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatteryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent affects only layout params; attaching is left to addView, which fails if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatteryBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // batteryEmptyView is checked first and is the id reported if both views are missing.
    missingId: {
      id = R.id.batteryEmptyView;
      ImageView batteryEmptyView = rootView.findViewById(id);
      if (batteryEmptyView == null) {
        break missingId;
      }

      id = R.id.batteryLevelView;
      View batteryLevelView = rootView.findViewById(id);
      if (batteryLevelView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new BatteryBinding((ConstraintLayout) rootView, batteryEmptyView, batteryLevelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
