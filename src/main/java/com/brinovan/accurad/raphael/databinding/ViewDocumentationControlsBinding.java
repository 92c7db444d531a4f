/*
 * Exposes the views of the view_documentation_controls layout: a background view behind the
 * buttons, notes and photos buttons, a separator and a title text view, all under a
 * ConstraintLayout root. inflate creates and optionally attaches the tree, then bind checks that
 * all five children exist before constructing the holder, so callers never see a partly filled
 * instance. Because the fields are final and public, callers reach the views directly; the holder
 * keeps no state beyond these references.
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

public final class ViewDocumentationControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View documentationControlsButtonsBgView;

  @NonNull
  public final Button documentationControlsNotesButton;

  @NonNull
  public final Button documentationControlsPhotosButton;

  @NonNull
  public final View documentationControlsSeparatorView;

  @NonNull
  public final TextView documentationControlsTitleTextView;

  private ViewDocumentationControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View documentationControlsButtonsBgView,
      @NonNull Button documentationControlsNotesButton,
      @NonNull Button documentationControlsPhotosButton,
      @NonNull View documentationControlsSeparatorView,
      @NonNull TextView documentationControlsTitleTextView) {
    this.rootView = rootView;
    this.documentationControlsButtonsBgView = documentationControlsButtonsBgView;
    this.documentationControlsNotesButton = documentationControlsNotesButton;
    this.documentationControlsPhotosButton = documentationControlsPhotosButton;
    this.documentationControlsSeparatorView = documentationControlsSeparatorView;
    this.documentationControlsTitleTextView = documentationControlsTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDocumentationControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without a container's layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDocumentationControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; attaching happens only through addView,
    // which throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.view_documentation_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDocumentationControlsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one shared error path; id always holds
    // the most recently searched id, which is the missing one at the break.
    missingId: {
      id = R.id.documentationControlsButtonsBgView;
      View documentationControlsButtonsBgView = rootView.findViewById(id);
      if (documentationControlsButtonsBgView == null) {
        break missingId;
      }

      id = R.id.documentationControlsNotesButton;
      // A view with this id that is not a Button makes this cast throw ClassCastException rather
      // than break to the missing-id error.
      Button documentationControlsNotesButton = (Button) rootView.findViewById(id);
      if (documentationControlsNotesButton == null) {
        break missingId;
      }

      id = R.id.documentationControlsPhotosButton;
      Button documentationControlsPhotosButton = (Button) rootView.findViewById(id);
      if (documentationControlsPhotosButton == null) {
        break missingId;
      }

      id = R.id.documentationControlsSeparatorView;
      View documentationControlsSeparatorView = rootView.findViewById(id);
      if (documentationControlsSeparatorView == null) {
        break missingId;
      }

      id = R.id.documentationControlsTitleTextView;
      TextView documentationControlsTitleTextView = (TextView) rootView.findViewById(id);
      if (documentationControlsTitleTextView == null) {
        break missingId;
      }

      // Only reached when every lookup succeeded, so the constructor is never passed a null.
      return new ViewDocumentationControlsBinding((ConstraintLayout) rootView,
          documentationControlsButtonsBgView, documentationControlsNotesButton,
          documentationControlsPhotosButton, documentationControlsSeparatorView,
          documentationControlsTitleTextView);
    }
    // For example, if the notes button is present but the photos button is missing, the message
    // ends with the full resource name of documentationControlsPhotosButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
