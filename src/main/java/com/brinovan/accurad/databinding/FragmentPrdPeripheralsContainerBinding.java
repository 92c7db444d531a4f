/*
 * Exposes the peripherals container layout as typed fields: a dismiss image button, a fragment
 * container and a frame layout under a ConstraintLayout root. The two inflate overloads load the
 * layout and delegate to bind. bind is the single place that finds the children and invokes the
 * private constructor, failing with a NullPointerException that names the first absent child.
 */
package com.brinovan.accurad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.R;

public final class FragmentPrdPeripheralsContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton prdPeripheralsContainerDismissButton;

  @NonNull
  public final FragmentContainerView prdPeripheralsContainerFragment;

  @NonNull
  public final FrameLayout prdPeripheralsContainerFrameLayout;

  private FragmentPrdPeripheralsContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton prdPeripheralsContainerDismissButton,
      @NonNull FragmentContainerView prdPeripheralsContainerFragment,
      @NonNull FrameLayout prdPeripheralsContainerFrameLayout) {
    this.rootView = rootView;
    this.prdPeripheralsContainerDismissButton = prdPeripheralsContainerDismissButton;
    this.prdPeripheralsContainerFragment = prdPeripheralsContainerFragment;
    this.prdPeripheralsContainerFrameLayout = prdPeripheralsContainerFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrdPeripheralsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the caller is responsible for adding the returned root
    // to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrdPeripheralsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and the parent serves only to build layout params. When
    // attachToParent is true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_prd_peripherals_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrdPeripheralsContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Children are searched in field order. For example, with the frame layout missing, the first
    // two lookups succeed, id ends as R.id.prdPeripheralsContainerFrameLayout, and control jumps
    // past the return.
    missingId: {
      id = R.id.prdPeripheralsContainerDismissButton;
      ImageButton prdPeripheralsContainerDismissButton = rootView.findViewById(id);
      if (prdPeripheralsContainerDismissButton == null) {
        break missingId;
      }

      id = R.id.prdPeripheralsContainerFragment;
      FragmentContainerView prdPeripheralsContainerFragment = rootView.findViewById(id);
      if (prdPeripheralsContainerFragment == null) {
        break missingId;
      }

      id = R.id.prdPeripheralsContainerFrameLayout;
      FrameLayout prdPeripheralsContainerFrameLayout = rootView.findViewById(id);
      if (prdPeripheralsContainerFrameLayout == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentPrdPeripheralsContainerBinding((ConstraintLayout) rootView,
          prdPeripheralsContainerDismissButton, prdPeripheralsContainerFragment,
          prdPeripheralsContainerFrameLayout);
    }
    // Looks up the resource name of whichever id was last assigned, which is the first child not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
