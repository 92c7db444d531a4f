/*
 * Wraps the fragment_nfc_pending_prd layout: its root ConstraintLayout plus three buttons, a
 * content ConstraintLayout and title and subtitle text views. inflate turns the layout into a view
 * tree and delegates to bind. bind searches the tree for the six ids in a fixed order and builds
 * the binding only when all of them resolve. Otherwise it throws a NullPointerException naming the
 * first id not found, so callers never see a partly filled binding.
 */
package com.brinovan.accurad.raiden.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raiden.R;

public final class FragmentNfcPendingPrdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nfcPendingPrdCancelButton;

  @NonNull
  public final Button nfcPendingPrdConnectButton;

  /**
   * A container inside the root, distinct from rootView itself; both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout nfcPendingPrdContent;

  @NonNull
  public final Button nfcPendingPrdDisconnectButton;

  @NonNull
  public final TextView nfcPendingPrdSubtitleTextView;

  @NonNull
  public final TextView nfcPendingPrdTitleTextView;

  /**
   * Private, so bind is the single place where instances are created and where the non-null
   * guarantee of every field is checked.
   */
  private FragmentNfcPendingPrdBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button nfcPendingPrdCancelButton, @NonNull Button nfcPendingPrdConnectButton,
      @NonNull ConstraintLayout nfcPendingPrdContent, @NonNull Button nfcPendingPrdDisconnectButton,
      @NonNull TextView nfcPendingPrdSubtitleTextView, @NonNull TextView nfcPendingPrdTitleTextView) {
    this.rootView = rootView;
    this.nfcPendingPrdCancelButton = nfcPendingPrdCancelButton;
    this.nfcPendingPrdConnectButton = nfcPendingPrdConnectButton;
    this.nfcPendingPrdContent = nfcPendingPrdContent;
    this.nfcPendingPrdDisconnectButton = nfcPendingPrdDisconnectButton;
    this.nfcPendingPrdSubtitleTextView = nfcPendingPrdSubtitleTextView;
    this.nfcPendingPrdTitleTextView = nfcPendingPrdTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNfcPendingPrdBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the result is detached and its root has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNfcPendingPrdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps the returned root equal
    // to the inflated layout root. The inflater's own attach mode would instead return the parent.
    // A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_nfc_pending_prd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNfcPendingPrdBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // The order of these lookups decides which id is reported when several are missing. With both
    // the connect button and the title absent, only nfcPendingPrdConnectButton appears in the
    // message.
    missingId: {
      id = R.id.nfcPendingPrdCancelButton;
      Button nfcPendingPrdCancelButton = rootView.findViewById(id);
      if (nfcPendingPrdCancelButton == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdConnectButton;
      Button nfcPendingPrdConnectButton = rootView.findViewById(id);
      if (nfcPendingPrdConnectButton == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdContent;
      ConstraintLayout nfcPendingPrdContent = rootView.findViewById(id);
      if (nfcPendingPrdContent == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdDisconnectButton;
      Button nfcPendingPrdDisconnectButton = rootView.findViewById(id);
      if (nfcPendingPrdDisconnectButton == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdSubtitleTextView;
      TextView nfcPendingPrdSubtitleTextView = rootView.findViewById(id);
      if (nfcPendingPrdSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.nfcPendingPrdTitleTextView;
      TextView nfcPendingPrdTitleTextView = rootView.findViewById(id);
      if (nfcPendingPrdTitleTextView == null) {
        break missingId;
      }

      // The cast assumes the root passed to bind is a ConstraintLayout; a differently typed root
      // throws ClassCastException here.
      return new FragmentNfcPendingPrdBinding((ConstraintLayout) rootView,
          nfcPendingPrdCancelButton, nfcPendingPrdConnectButton, nfcPendingPrdContent,
          nfcPendingPrdDisconnectButton, nfcPendingPrdSubtitleTextView, nfcPendingPrdTitleTextView);
    }
    // Reached only through a break. At that point id still holds the last id assigned, which is
    // the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
