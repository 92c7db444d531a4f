/*
 * Wraps the cell_titled_running_switch layout. The inflate methods build the view tree from the
 * layout resource and hand its root to bind. bind looks up the title TextView and the
 * RunningSwitch by ID and keeps them, with the root, in final fields. Callers then reach the child
 * views through these fields instead of searching again, and getRoot returns the root to place on
 * screen.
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
import com.brinovan.accurad.raphael.shared.RunningSwitch;

public final class CellTitledRunningSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titledRunningSwitchCellTitleTextView;

  @NonNull
  public final RunningSwitch titledRunningSwitchSelectorView;

  private CellTitledRunningSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titledRunningSwitchCellTitleTextView,
      @NonNull RunningSwitch titledRunningSwitchSelectorView) {
    this.rootView = rootView;
    this.titledRunningSwitchCellTitleTextView = titledRunningSwitchCellTitleTextView;
    this.titledRunningSwitchSelectorView = titledRunningSwitchSelectorView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTitledRunningSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTitledRunningSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false. The inflater can then still build layout
    // params for the root from the parent, while the actual attaching is left to the addView step
    // below.
    View root = inflater.inflate(R.layout.cell_titled_running_switch, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTitledRunningSwitchBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks out of this block, skipping the return and landing on the throw. The
    // first missing ID in lookup order is the one reported, so if both views are missing the
    // title's ID is named.
    missingId: {
      id = R.id.titledRunningSwitchCellTitleTextView;
      TextView titledRunningSwitchCellTitleTextView = rootView.findViewById(id);
      if (titledRunningSwitchCellTitleTextView == null) {
        break missingId;
      }

      id = R.id.titledRunningSwitchSelectorView;
      RunningSwitch titledRunningSwitchSelectorView = rootView.findViewById(id);
      if (titledRunningSwitchSelectorView == null) {
        break missingId;
      }

      // The root passed in must be a ConstraintLayout; any other view type fails at this cast with
      // a ClassCastException.
      return new CellTitledRunningSwitchBinding((ConstraintLayout) rootView,
          titledRunningSwitchCellTitleTextView, titledRunningSwitchSelectorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
