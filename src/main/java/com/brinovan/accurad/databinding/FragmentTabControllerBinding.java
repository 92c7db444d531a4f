/*
 * Binds the tab controller layout, giving typed access to a frame layout container and a TabsPager
 * under a ConstraintLayout root. The inflate overloads load the layout and hand off to bind. bind
 * finds both children, the container first, and throws naming the first one absent before any
 * instance is built.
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
import com.brinovan.accurad.shared.TabsPager;

public final class FragmentTabControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout tabBarFragmentContainer;

  @NonNull
  public final TabsPager tabControllerViewPager;

  private FragmentTabControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout tabBarFragmentContainer, @NonNull TabsPager tabControllerViewPager) {
    this.rootView = rootView;
    this.tabBarFragmentContainer = tabBarFragmentContainer;
    this.tabControllerViewPager = tabControllerViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and the parent shapes only layout params. addView, which needs
    // a non-null parent, attaches when asked.
    View root = inflater.inflate(R.layout.fragment_tab_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabControllerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // If the container exists but the pager does not, id ends as R.id.tabControllerViewPager.
    missingId: {
      id = R.id.tabBarFragmentContainer;
      FrameLayout tabBarFragmentContainer = rootView.findViewById(id);
      if (tabBarFragmentContainer == null) {
        break missingId;
      }

      id = R.id.tabControllerViewPager;
      // The found view is assigned to a TabsPager variable, so the view under this id must be a
      // TabsPager or the assignment throws ClassCastException.
      TabsPager tabControllerViewPager = rootView.findViewById(id);
      if (tabControllerViewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentTabControllerBinding((ConstraintLayout) rootView, tabBarFragmentContainer,
          tabControllerViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
