/*
 * Binds a selector prompt layout: a root ConstraintLayout with a title TextView, positive and
 * negative Buttons, and a MultipleSelectorPromptRecyclerView. inflate creates the tree from
 * R.layout.fragment_multiple_selector and hands the root to bind. bind checks the four required
 * ids in order and throws, naming the first one absent. The fields are final and set only by the
 * private constructor, which bind calls.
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
import com.brinovan.accurad.raphael.settings.MultipleSelectorPromptRecyclerView;

public final class FragmentMultipleSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button multipleSelectorPromptNegativeButton;

  @NonNull
  public final Button multipleSelectorPromptPositiveButton;

  /**
   * Typed as MultipleSelectorPromptRecyclerView, so the view found under this id must be that
   * class or a subclass, or the typed assignment throws ClassCastException.
   */
  @NonNull
  public final MultipleSelectorPromptRecyclerView multipleSelectorPromptRecyclerView;

  @NonNull
  public final TextView multipleSelectorPromptTitleTextView;

  private FragmentMultipleSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button multipleSelectorPromptNegativeButton,
      @NonNull Button multipleSelectorPromptPositiveButton,
      @NonNull MultipleSelectorPromptRecyclerView multipleSelectorPromptRecyclerView,
      @NonNull TextView multipleSelectorPromptTitleTextView) {
    this.rootView = rootView;
    this.multipleSelectorPromptNegativeButton = multipleSelectorPromptNegativeButton;
    this.multipleSelectorPromptPositiveButton = multipleSelectorPromptPositiveButton;
    this.multipleSelectorPromptRecyclerView = multipleSelectorPromptRecyclerView;
    this.multipleSelectorPromptTitleTextView = multipleSelectorPromptTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultipleSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultipleSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false during inflation; adding the root by hand afterwards keeps root as the
    // inflated view that bind expects.
    View root = inflater.inflate(R.layout.fragment_multiple_selector, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultipleSelectorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Order is negative button, positive button, list, then title. If only the title is missing,
    // all three earlier lookups succeed before id settles on the title.
    missingId: {
      id = R.id.multipleSelectorPromptNegativeButton;
      Button multipleSelectorPromptNegativeButton = rootView.findViewById(id);
      if (multipleSelectorPromptNegativeButton == null) {
        break missingId;
      }

      id = R.id.multipleSelectorPromptPositiveButton;
      Button multipleSelectorPromptPositiveButton = rootView.findViewById(id);
      if (multipleSelectorPromptPositiveButton == null) {
        break missingId;
      }

      id = R.id.multipleSelectorPromptRecyclerView;
      MultipleSelectorPromptRecyclerView multipleSelectorPromptRecyclerView = rootView.findViewById(id);
      if (multipleSelectorPromptRecyclerView == null) {
        break missingId;
      }

      id = R.id.multipleSelectorPromptTitleTextView;
      TextView multipleSelectorPromptTitleTextView = rootView.findViewById(id);
      if (multipleSelectorPromptTitleTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the root view passed in is a
      // ConstraintLayout.
      return new FragmentMultipleSelectorBinding((ConstraintLayout) rootView,
          multipleSelectorPromptNegativeButton, multipleSelectorPromptPositiveButton,
          multipleSelectorPromptRecyclerView, multipleSelectorPromptTitleTextView);
    }
    // Reached only by break; getResourceName expands id to its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
