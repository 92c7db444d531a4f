/*
 * Wraps the fragment_navigation_controller layout, exposing its single content FrameLayout and its
 * ConstraintLayout root. inflate builds the view detached, attaches it only on request, and calls
 * bind. bind fails with the container's resource name if the container is absent.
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

public final class FragmentNavigationControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout navigationControllerContentContainer;

  private FragmentNavigationControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout navigationControllerContentContainer) {
    this.rootView = rootView;
    this.navigationControllerContentContainer = navigationControllerContentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent throws at addView, since the inflater is never
    // asked to attach.
    View root = inflater.inflate(R.layout.fragment_navigation_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationControllerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The only required child; its absence is the one case that leads to the exception below.
      id = R.id.navigationControllerContentContainer;
      FrameLayout navigationControllerContentContainer = rootView.findViewById(id);
      if (navigationControllerContentContainer == null) {
        break missingId;
      }

      // Casting the root assumes a ConstraintLayout at the top of the layout.
      return new FragmentNavigationControllerBinding((ConstraintLayout) rootView,
          navigationControllerContentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
