/*
 * Binds the view_event_detail_top_most_header layout, whose ConstraintLayout root contains a
 * single FrameLayout container. inflate creates the tree, and bind looks up the container by id
 * and wraps the root and container together.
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

public final class ViewEventDetailTopMostHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout eventDetailTopMostHeaderContainer;

  private ViewEventDetailTopMostHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout eventDetailTopMostHeaderContainer) {
    this.rootView = rootView;
    this.eventDetailTopMostHeaderContainer = eventDetailTopMostHeaderContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEventDetailTopMostHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false; the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEventDetailTopMostHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root parent-derived layout params without attaching it;
    // addView attaches it only on request, so parent must be non-null then.
    View root = inflater.inflate(R.layout.view_event_detail_top_most_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEventDetailTopMostHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.eventDetailTopMostHeaderContainer;
      // If the id belongs to a view that is not a FrameLayout, the cast throws ClassCastException
      // instead of reaching the missing-id message.
      FrameLayout eventDetailTopMostHeaderContainer = (FrameLayout) rootView.findViewById(id);
      if (eventDetailTopMostHeaderContainer == null) {
        break missingId;
      }

      return new ViewEventDetailTopMostHeaderBinding((ConstraintLayout) rootView,
          eventDetailTopMostHeaderContainer);
    }
    // getResourceName expands the numeric id to its package:type/entry form for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
