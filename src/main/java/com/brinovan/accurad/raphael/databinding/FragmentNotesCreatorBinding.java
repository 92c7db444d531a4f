/*
 * Binds the single multi-line EditText of the fragment_notes_creator layout, reached through a
 * ConstraintLayout root. inflate builds the tree and passes it to bind, which either returns a
 * fully populated instance or throws.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentNotesCreatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText notesCreatorMultilineEditText;

  private FragmentNotesCreatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText notesCreatorMultilineEditText) {
    this.rootView = rootView;
    this.notesCreatorMultilineEditText = notesCreatorMultilineEditText;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotesCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotesCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below so that bind receives the layout root; with true, the
    // inflater would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_notes_creator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotesCreatorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.notesCreatorMultilineEditText;
      EditText notesCreatorMultilineEditText = rootView.findViewById(id);
      if (notesCreatorMultilineEditText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException, after the
      // lookup has already succeeded.
      return new FragmentNotesCreatorBinding((ConstraintLayout) rootView,
          notesCreatorMultilineEditText);
    }
    // The label and this local share the name missingId, which Java allows since labels have their
    // own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
