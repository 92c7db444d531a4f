/*
 * Holds typed references to a dismiss image button, a fragment container and a frame layout inside
 * a ConstraintLayout root. Both inflate methods load the layout and pass its root to bind. bind is
 * the only caller of the private constructor, and it throws before building anything if any of the
 * three children is absent.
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

public final class FragmentNfcPendingPrdContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton nfcPendingPrdContainerDismissButton;

  @NonNull
  public final FragmentContainerView nfcPendingPrdContainerFragment;

  @NonNull
  public final FrameLayout nfcPendingPrdContainerFrameLayout;

  private FragmentNfcPendingPrdContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton nfcPendingPrdContainerDismissButton,
      @NonNull FragmentContainerView nfcPendingPrdContainerFragment,
      @NonNull FrameLayout nfcPendingPrdContainerFrameLayout) {
    this.rootView = rootView;
    this.nfcPendingPrdContainerDismissButton = nfcPendingPrdContainerDismissButton;
    this.nfcPendingPrdContainerFragment = nfcPendingPrdContainerFragment;
    this.nfcPendingPrdContainerFrameLayout = nfcPendingPrdContainerFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNfcPendingPrdContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNfcPendingPrdContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but the parent is still passed so it can supply
    // the root's layout params. Attaching, when asked, is done by addView, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_nfc_pending_prd_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNfcPendingPrdContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Lookups run in field order. For example, if the dismiss button is found but the fragment
    // container is not, id is left as R.id.nfcPendingPrdContainerFragment and the frame layout is
    // never searched.
    missingId: {
      id = R.id.nfcPendingPrdContainerDismissButton;
      ImageButton nfcPendingPrdContainerDismissButton = rootView.findViewById(id);
      if (nfcPendingPrdContainerDismissButton == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdContainerFragment;
      FragmentContainerView nfcPendingPrdContainerFragment = rootView.findViewById(id);
      if (nfcPendingPrdContainerFragment == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdContainerFrameLayout;
      FrameLayout nfcPendingPrdContainerFrameLayout = rootView.findViewById(id);
      if (nfcPendingPrdContainerFrameLayout == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentNfcPendingPrdContainerBinding((ConstraintLayout) rootView,
          nfcPendingPrdContainerDismissButton, nfcPendingPrdContainerFragment,
          nfcPendingPrdContainerFrameLayout);
    }
    // Turns the numeric id into its resource name, so the exception message names the absent view
    // instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
