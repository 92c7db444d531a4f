/*
 * Binds the views of the fragment_no_prd_connected layout to typed, final fields: two TextViews
 * and two Buttons under a ConstraintLayout root. Both inflate overloads end in bind, and bind can
 * also be called on a root inflated elsewhere. Every id is resolved before the private constructor
 * runs, so a returned instance never holds a null view.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentNoPrdConnectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView activePrdPairingTitle;

  @NonNull
  public final TextView noPrdConnectedStatusTextView;

  @NonNull
  public final Button prdConnectButton;

  @NonNull
  public final Button prdLearnConnectButton;

  private FragmentNoPrdConnectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView activePrdPairingTitle, @NonNull TextView noPrdConnectedStatusTextView,
      @NonNull Button prdConnectButton, @NonNull Button prdLearnConnectButton) {
    this.rootView = rootView;
    this.activePrdPairingTitle = activePrdPairingTitle;
    this.noPrdConnectedStatusTextView = noPrdConnectedStatusTextView;
    this.prdConnectButton = prdConnectButton;
    this.prdLearnConnectButton = prdLearnConnectButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoPrdConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build LayoutParams from, so the root's own
    // layout_ attributes are not applied until a caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoPrdConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here so the inflater returns the layout root, not the parent; the
    // parent only lends its LayoutParams, and attaching is done below by hand.
    View root = inflater.inflate(R.layout.fragment_no_prd_connected, parent, false);
    // A non-null parent is required when attaching, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoPrdConnectedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.activePrdPairingTitle;
      TextView activePrdPairingTitle = rootView.findViewById(id);
      if (activePrdPairingTitle == null) {
        break missingId;
      }

      id = R.id.noPrdConnectedStatusTextView;
      TextView noPrdConnectedStatusTextView = rootView.findViewById(id);
      if (noPrdConnectedStatusTextView == null) {
        break missingId;
      }

      id = R.id.prdConnectButton;
      Button prdConnectButton = rootView.findViewById(id);
      if (prdConnectButton == null) {
        break missingId;
      }

      id = R.id.prdLearnConnectButton;
      Button prdLearnConnectButton = rootView.findViewById(id);
      if (prdLearnConnectButton == null) {
        break missingId;
      }

      // The root passed to bind must itself be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new FragmentNoPrdConnectedBinding((ConstraintLayout) rootView, activePrdPairingTitle,
          noPrdConnectedStatusTextView, prdConnectButton, prdLearnConnectButton);
    }
    // id still holds the first lookup that failed, in the order above; with both buttons missing,
    // the message names prdConnectButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
