/*
 * Binds the fragment_navigation_child layout, exposing a bar container and a content container,
 * both FrameLayouts, under a ConstraintLayout root. inflate creates the view detached and routes
 * it through bind, attaching it to the parent only when asked. bind finds the two containers by id
 * and throws, naming the first one missing.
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

public final class FragmentNavigationChildBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout navigationChildBarContainer;

  @NonNull
  public final FrameLayout navigationChildContentContainer;

  private FragmentNavigationChildBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout navigationChildBarContainer,
      @NonNull FrameLayout navigationChildContentContainer) {
    this.rootView = rootView;
    this.navigationChildBarContainer = navigationChildBarContainer;
    this.navigationChildContentContainer = navigationChildContentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationChildBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens through addView below, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_navigation_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationChildBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The bar container is checked before the content container; if both are absent, the bar is
      // the one reported.
      id = R.id.navigationChildBarContainer;
      FrameLayout navigationChildBarContainer = rootView.findViewById(id);
      if (navigationChildBarContainer == null) {
        break missingId;
      }

      id = R.id.navigationChildContentContainer;
      FrameLayout navigationChildContentContainer = rootView.findViewById(id);
      if (navigationChildContentContainer == null) {
        break missingId;
      }

      // The root is cast, not checked; a different root type fails with ClassCastException.
      return new FragmentNavigationChildBinding((ConstraintLayout) rootView,
          navigationChildBarContainer, navigationChildContentContainer);
    }
    // id holds the lookup that failed; its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
