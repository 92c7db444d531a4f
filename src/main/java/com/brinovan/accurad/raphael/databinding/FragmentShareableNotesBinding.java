/*
 * Binds the fragment_shareable_notes layout, a ConstraintLayout root, to a title, a content text,
 * an edit text and the container around the edit control. The path is always inflate then bind, or
 * bind directly on an existing tree. bind requires all four children, looks them up in order and
 * stops at the first one absent. The caller receives either a fully populated instance or an
 * exception naming the missing view.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentShareableNotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView shareableNotesContentTextView;

  /**
   * Typed as ConstraintLayout because bind assigns the lookup result to that type; a view of
   * another type under this id would fail with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout shareableNotesEditControlContainer;

  @NonNull
  public final TextView shareableNotesEditTextView;

  @NonNull
  public final TextView shareableNotesTitleTextView;

  private FragmentShareableNotesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView shareableNotesContentTextView,
      @NonNull ConstraintLayout shareableNotesEditControlContainer,
      @NonNull TextView shareableNotesEditTextView, @NonNull TextView shareableNotesTitleTextView) {
    this.rootView = rootView;
    this.shareableNotesContentTextView = shareableNotesContentTextView;
    this.shareableNotesEditControlContainer = shareableNotesEditControlContainer;
    this.shareableNotesEditTextView = shareableNotesEditTextView;
    this.shareableNotesTitleTextView = shareableNotesTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareableNotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root that the caller must add to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareableNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the addView step below does so only on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_shareable_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareableNotesBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Lookups go content, edit container, edit text, title. If the content and edit container
    // exist but the edit text does not, id holds R.id.shareableNotesEditTextView when the block is
    // left.
    missingId: {
      id = R.id.shareableNotesContentTextView;
      TextView shareableNotesContentTextView = rootView.findViewById(id);
      if (shareableNotesContentTextView == null) {
        break missingId;
      }

      id = R.id.shareableNotesEditControlContainer;
      ConstraintLayout shareableNotesEditControlContainer = rootView.findViewById(id);
      if (shareableNotesEditControlContainer == null) {
        break missingId;
      }

      id = R.id.shareableNotesEditTextView;
      TextView shareableNotesEditTextView = rootView.findViewById(id);
      if (shareableNotesEditTextView == null) {
        break missingId;
      }

      id = R.id.shareableNotesTitleTextView;
      TextView shareableNotesTitleTextView = rootView.findViewById(id);
      if (shareableNotesTitleTextView == null) {
        break missingId;
      }

      // Only reached once all four lookups succeeded; the cast assumes a ConstraintLayout root.
      return new FragmentShareableNotesBinding((ConstraintLayout) rootView,
          shareableNotesContentTextView, shareableNotesEditControlContainer,
          shareableNotesEditTextView, shareableNotesTitleTextView);
    }
    // The numeric id is turned into its resource name so the exception identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
