/*
 * Holds typed references to a dismiss image button, a fragment container and a frame layout under
 * a ConstraintLayout root for the PIN requester container layout. Both inflate variants load the
 * layout and route its root through bind. bind checks every child before the private constructor
 * runs, so a built instance never holds a null field.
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

public final class FragmentPinRequesterContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton pinRequesterContainerDismissButton;

  @NonNull
  public final FragmentContainerView pinRequesterContainerFragment;

  @NonNull
  public final FrameLayout pinRequesterContainerFrameLayout;

  private FragmentPinRequesterContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton pinRequesterContainerDismissButton,
      @NonNull FragmentContainerView pinRequesterContainerFragment,
      @NonNull FrameLayout pinRequesterContainerFrameLayout) {
    this.rootView = rootView;
    this.pinRequesterContainerDismissButton = pinRequesterContainerDismissButton;
    this.pinRequesterContainerFragment = pinRequesterContainerFragment;
    this.pinRequesterContainerFrameLayout = pinRequesterContainerFrameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinRequesterContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinRequesterContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. The parent only shapes layout params
    // here, and attaching happens in the next step through addView, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pin_requester_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinRequesterContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each lookup overwrites id before searching. For example, a layout with the button and
    // fragment container but no frame layout exits here with id equal to
    // R.id.pinRequesterContainerFrameLayout.
    missingId: {
      id = R.id.pinRequesterContainerDismissButton;
      ImageButton pinRequesterContainerDismissButton = rootView.findViewById(id);
      if (pinRequesterContainerDismissButton == null) {
        break missingId;
      }

      id = R.id.pinRequesterContainerFragment;
      FragmentContainerView pinRequesterContainerFragment = rootView.findViewById(id);
      if (pinRequesterContainerFragment == null) {
        break missingId;
      }

      id = R.id.pinRequesterContainerFrameLayout;
      FrameLayout pinRequesterContainerFrameLayout = rootView.findViewById(id);
      if (pinRequesterContainerFrameLayout == null) {
        break missingId;
      }

      // Succeeds only when rootView is a ConstraintLayout; any other root type throws
      // ClassCastException at this cast.
      return new FragmentPinRequesterContainerBinding((ConstraintLayout) rootView,
          pinRequesterContainerDismissButton, pinRequesterContainerFragment,
          pinRequesterContainerFrameLayout);
    }
    // The resource name makes the failure readable, naming the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
