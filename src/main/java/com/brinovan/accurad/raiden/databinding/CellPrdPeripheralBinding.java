/*
 * Holds typed references to the root ConstraintLayout of the cell_prd_peripheral layout and five
 * of its descendants: two buttons, a nested ConstraintLayout and two text views. An instance comes
 * from one of two paths. inflate builds the view tree from the layout and passes its root to bind.
 * bind can also be called directly on a tree that already exists. bind resolves every child by id
 * and the private constructor only stores what bind found, so each public field is non-null once
 * an instance exists.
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

public final class CellPrdPeripheralBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it as ConstraintLayout rather than
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button prdPeripheralCellCancelButton;

  @NonNull
  public final Button prdPeripheralCellDisconnectButton;

  @NonNull
  public final ConstraintLayout prdPeripheralCellRightButtonContainer;

  @NonNull
  public final TextView prdPeripheralCellSubtitleTextView;

  @NonNull
  public final TextView prdPeripheralCellnameTextView;

  private CellPrdPeripheralBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button prdPeripheralCellCancelButton,
      @NonNull Button prdPeripheralCellDisconnectButton,
      @NonNull ConstraintLayout prdPeripheralCellRightButtonContainer,
      @NonNull TextView prdPeripheralCellSubtitleTextView,
      @NonNull TextView prdPeripheralCellnameTextView) {
    this.rootView = rootView;
    this.prdPeripheralCellCancelButton = prdPeripheralCellCancelButton;
    this.prdPeripheralCellDisconnectButton = prdPeripheralCellDisconnectButton;
    this.prdPeripheralCellRightButtonContainer = prdPeripheralCellRightButtonContainer;
    this.prdPeripheralCellSubtitleTextView = prdPeripheralCellSubtitleTextView;
    this.prdPeripheralCellnameTextView = prdPeripheralCellnameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and stays detached until the
   * caller adds it somewhere.
   */
  @NonNull
  public static CellPrdPeripheralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPrdPeripheralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build matching layout params for the root, but
    // attachment is always left to addView below. Because of that, a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.cell_prd_peripheral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPrdPeripheralBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.prdPeripheralCellCancelButton;
      Button prdPeripheralCellCancelButton = rootView.findViewById(id);
      if (prdPeripheralCellCancelButton == null) {
        break missingId;
      }

      id = R.id.prdPeripheralCellDisconnectButton;
      Button prdPeripheralCellDisconnectButton = rootView.findViewById(id);
      if (prdPeripheralCellDisconnectButton == null) {
        break missingId;
      }

      id = R.id.prdPeripheralCellRightButtonContainer;
      ConstraintLayout prdPeripheralCellRightButtonContainer = rootView.findViewById(id);
      if (prdPeripheralCellRightButtonContainer == null) {
        break missingId;
      }

      id = R.id.prdPeripheralCellSubtitleTextView;
      TextView prdPeripheralCellSubtitleTextView = rootView.findViewById(id);
      if (prdPeripheralCellSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.prdPeripheralCellnameTextView;
      TextView prdPeripheralCellnameTextView = rootView.findViewById(id);
      if (prdPeripheralCellnameTextView == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a ConstraintLayout. Any other root type
      // throws ClassCastException here, even after all five children were found.
      return new CellPrdPeripheralBinding((ConstraintLayout) rootView,
          prdPeripheralCellCancelButton, prdPeripheralCellDisconnectButton,
          prdPeripheralCellRightButtonContainer, prdPeripheralCellSubtitleTextView,
          prdPeripheralCellnameTextView);
    }
    // getResourceName returns the package:type/entry form. If the first lookup fails, the message
    // therefore ends in something like ":id/prdPeripheralCellCancelButton", naming the id that was
    // absent rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
