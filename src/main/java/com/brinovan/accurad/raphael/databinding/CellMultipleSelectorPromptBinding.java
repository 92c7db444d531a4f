/*
 * Binds the cell_multiple_selector_prompt layout to typed fields: an ImageView, a title TextView,
 * and a plain View, under a ConstraintLayout root. Both inflate overloads pass the inflated root
 * to bind, which alone calls the private constructor. bind looks up the three views in declaration
 * order, and the first missing one ends the check with a NullPointerException naming its resource
 * ID.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellMultipleSelectorPromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView multipleSelectorPromptCellCheckView;

  @NonNull
  public final TextView multipleSelectorPromptCellTitleTextView;

  @NonNull
  public final View multipleSelectorPromptCellTopStripView;

  private CellMultipleSelectorPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView multipleSelectorPromptCellCheckView,
      @NonNull TextView multipleSelectorPromptCellTitleTextView,
      @NonNull View multipleSelectorPromptCellTopStripView) {
    this.rootView = rootView;
    this.multipleSelectorPromptCellCheckView = multipleSelectorPromptCellCheckView;
    this.multipleSelectorPromptCellTitleTextView = multipleSelectorPromptCellTitleTextView;
    this.multipleSelectorPromptCellTopStripView = multipleSelectorPromptCellTopStripView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMultipleSelectorPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMultipleSelectorPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate's result as the layout root instead of parent, as bind's cast requires.
    // addView then attaches it, and that call needs parent to be non-null.
    View root = inflater.inflate(R.layout.cell_multiple_selector_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMultipleSelectorPromptBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast throws ClassCastException if a non-ImageView is under this ID.
      ImageView multipleSelectorPromptCellCheckView = (ImageView) rootView.findViewById(id = R.id.multipleSelectorPromptCellCheckView);
      if (multipleSelectorPromptCellCheckView == null) {
        break missingId;
      }

      TextView multipleSelectorPromptCellTitleTextView = (TextView) rootView.findViewById(id = R.id.multipleSelectorPromptCellTitleTextView);
      if (multipleSelectorPromptCellTitleTextView == null) {
        break missingId;
      }

      // Any view class passes this lookup because it is not cast; only a null result breaks out.
      View multipleSelectorPromptCellTopStripView = rootView.findViewById(id = R.id.multipleSelectorPromptCellTopStripView);
      if (multipleSelectorPromptCellTopStripView == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException if the layout's root has another type.
      return new CellMultipleSelectorPromptBinding((ConstraintLayout) rootView,
          multipleSelectorPromptCellCheckView, multipleSelectorPromptCellTitleTextView,
          multipleSelectorPromptCellTopStripView);
    }
    // Reached only by a break, with id naming the first view not found, in the order check view,
    // title, then top strip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
