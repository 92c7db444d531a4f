/*
 * Inflates or wraps the activity_main layout and exposes its root ConstraintLayout and three
 * FrameLayout children as fields. Both inflate overloads funnel into bind, which resolves each
 * child by id and throws if any is absent. A binding that is constructed therefore has every field
 * set.
 */
package com.brinovan.accurad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout mainContent;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final FrameLayout mainOverlay;

  @NonNull
  public final FrameLayout notificationContent;

  /**
   * Private, so instances exist only through bind, after every child view was found.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout mainContent,
      @NonNull ConstraintLayout mainLayout, @NonNull FrameLayout mainOverlay,
      @NonNull FrameLayout notificationContent) {
    this.rootView = rootView;
    this.mainContent = mainContent;
    this.mainLayout = mainLayout;
    this.mainOverlay = mainOverlay;
    this.notificationContent = notificationContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the view with no parent and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params. The view is added
    // afterward only on request, and parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mainContent;
      FrameLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      // mainLayout is the root itself rather than a looked-up child, so it can never be missing;
      // the cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.mainOverlay;
      FrameLayout mainOverlay = rootView.findViewById(id);
      if (mainOverlay == null) {
        break missingId;
      }

      id = R.id.notificationContent;
      FrameLayout notificationContent = rootView.findViewById(id);
      if (notificationContent == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, mainContent, mainLayout,
          mainOverlay, notificationContent);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a readable name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
