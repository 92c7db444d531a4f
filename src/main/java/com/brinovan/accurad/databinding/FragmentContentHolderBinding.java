/*
 * Wraps the fragment_content_holder layout, a ConstraintLayout root with two FrameLayout
 * containers, and hands the containers out as fields. inflate builds the view unattached,
 * optionally adds it to a parent, and then calls bind. bind resolves each container by id in order
 * and throws, naming the first one not found.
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

public final class FragmentContentHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout orangeBoxFragmentContainer;

  @NonNull
  public final FrameLayout tabControllerFragmentContainer;

  private FragmentContentHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout orangeBoxFragmentContainer,
      @NonNull FrameLayout tabControllerFragmentContainer) {
    this.rootView = rootView;
    this.orangeBoxFragmentContainer = orangeBoxFragmentContainer;
    this.tabControllerFragmentContainer = tabControllerFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below means attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_content_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentHolderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order, so if both containers are missing only
      // orangeBoxFragmentContainer is reported.
      id = R.id.orangeBoxFragmentContainer;
      FrameLayout orangeBoxFragmentContainer = rootView.findViewById(id);
      if (orangeBoxFragmentContainer == null) {
        break missingId;
      }

      id = R.id.tabControllerFragmentContainer;
      FrameLayout tabControllerFragmentContainer = rootView.findViewById(id);
      if (tabControllerFragmentContainer == null) {
        break missingId;
      }

      // The root is cast rather than checked, so a root that is not a ConstraintLayout fails with
      // ClassCastException, not the missing-view exception.
      return new FragmentContentHolderBinding((ConstraintLayout) rootView,
          orangeBoxFragmentContainer, tabControllerFragmentContainer);
    }
    // Reached only through a break, when id names the container that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
