/*
 * Binds the batch setup settings container layout: a ConstraintLayout root holding a dismiss image
 * button, a fragment container and a frame layout, each kept in a final field. Callers either
 * inflate the layout, which binds the new root, or bind a hierarchy they already have. Either way,
 * bind verifies all three children in a fixed order and throws on the first missing one, so no
 * instance is ever built with a null field.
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

public final class FragmentPrdBatchSetupSettingsContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton prdBatchSetupSettingsContainerDismissButton;

  @NonNull
  public final FragmentContainerView prdBatchSetupSettingsContainerFragment;

  @NonNull
  public final FrameLayout prdBatchSetupSettingsContainerFrameLayout;

  private FragmentPrdBatchSetupSettingsContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton prdBatchSetupSettingsContainerDismissButton,
      @NonNull FragmentContainerView prdBatchSetupSettingsContainerFragment,
      @NonNull FrameLayout prdBatchSetupSettingsContainerFrameLayout) {
    this.rootView = rootView;
    this.prdBatchSetupSettingsContainerDismissButton = prdBatchSetupSettingsContainerDismissButton;
    this.prdBatchSetupSettingsContainerFragment = prdBatchSetupSettingsContainerFragment;
    this.prdBatchSetupSettingsContainerFrameLayout = prdBatchSetupSettingsContainerFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrdBatchSetupSettingsContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and carries no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrdBatchSetupSettingsContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater generate layout params from the
    // parent without adding the view. Adding it is left to addView below, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_prd_batch_setup_settings_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrdBatchSetupSettingsContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // The search order is button, fragment container, then frame layout. For example, if the
    // button is absent, id stays R.id.prdBatchSetupSettingsContainerDismissButton and neither
    // later child is looked up.
    missingId: {
      id = R.id.prdBatchSetupSettingsContainerDismissButton;
      ImageButton prdBatchSetupSettingsContainerDismissButton = rootView.findViewById(id);
      if (prdBatchSetupSettingsContainerDismissButton == null) {
        break missingId;
      }

      id = R.id.prdBatchSetupSettingsContainerFragment;
      FragmentContainerView prdBatchSetupSettingsContainerFragment = rootView.findViewById(id);
      if (prdBatchSetupSettingsContainerFragment == null) {
        break missingId;
      }

      id = R.id.prdBatchSetupSettingsContainerFrameLayout;
      FrameLayout prdBatchSetupSettingsContainerFrameLayout = rootView.findViewById(id);
      if (prdBatchSetupSettingsContainerFrameLayout == null) {
        break missingId;
      }

      // The root is cast, not checked, so binding a view whose root is not a ConstraintLayout
      // throws ClassCastException.
      return new FragmentPrdBatchSetupSettingsContainerBinding((ConstraintLayout) rootView,
          prdBatchSetupSettingsContainerDismissButton, prdBatchSetupSettingsContainerFragment,
          prdBatchSetupSettingsContainerFrameLayout);
    }
    // Converts the int id left by the labelled block into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
