/*
 * Wraps the fragment_navigation_bar layout and exposes a left and a right LinearLayout item
 * container and a title TextView under a ConstraintLayout root. inflate always builds the view
 * detached, adds it to the parent only when asked, and then calls bind. bind looks up the three
 * children in order and throws with the resource name of the first one it cannot find. Every field
 * of a returned binding therefore refers to a view that exists.
 */
package com.brinovan.accurad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.R;

public final class FragmentNavigationBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout navigationBarLeftItemsContainer;

  @NonNull
  public final LinearLayout navigationBarRightItemsContainer;

  @NonNull
  public final TextView navigationBarTitleTextView;

  private FragmentNavigationBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout navigationBarLeftItemsContainer,
      @NonNull LinearLayout navigationBarRightItemsContainer,
      @NonNull TextView navigationBarTitleTextView) {
    this.rootView = rootView;
    this.navigationBarLeftItemsContainer = navigationBarLeftItemsContainer;
    this.navigationBarRightItemsContainer = navigationBarRightItemsContainer;
    this.navigationBarTitleTextView = navigationBarTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached through addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Left container first, then right, then title; this order decides which id a failure
      // reports.
      id = R.id.navigationBarLeftItemsContainer;
      LinearLayout navigationBarLeftItemsContainer = rootView.findViewById(id);
      if (navigationBarLeftItemsContainer == null) {
        break missingId;
      }

      id = R.id.navigationBarRightItemsContainer;
      LinearLayout navigationBarRightItemsContainer = rootView.findViewById(id);
      if (navigationBarRightItemsContainer == null) {
        break missingId;
      }

      id = R.id.navigationBarTitleTextView;
      // The title is fetched as a TextView, unlike the two LinearLayout containers.
      TextView navigationBarTitleTextView = rootView.findViewById(id);
      if (navigationBarTitleTextView == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; otherwise this
      // throws ClassCastException.
      return new FragmentNavigationBarBinding((ConstraintLayout) rootView,
          navigationBarLeftItemsContainer, navigationBarRightItemsContainer,
          navigationBarTitleTextView);
    }
    // Only reached by a break, with id naming the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
