/*
 * Binds the fragment_prd_peripherals layout, whose root ConstraintLayout must contain a
 * RecyclerView with id prdPeripheralsRecyclerView. inflate creates the view tree and passes it to
 * bind. bind checks for that one child and wraps the root and the list together.
 */
package com.brinovan.accurad.raiden.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raiden.R;

public final class FragmentPrdPeripheralsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView prdPeripheralsRecyclerView;

  private FragmentPrdPeripheralsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView prdPeripheralsRecyclerView) {
    this.rootView = rootView;
    this.prdPeripheralsRecyclerView = prdPeripheralsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrdPeripheralsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrdPeripheralsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given it only shapes the root's layout params; attachment happens solely
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_prd_peripherals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrdPeripheralsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      id = R.id.prdPeripheralsRecyclerView;
      RecyclerView prdPeripheralsRecyclerView = rootView.findViewById(id);
      if (prdPeripheralsRecyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentPrdPeripheralsBinding((ConstraintLayout) rootView,
          prdPeripheralsRecyclerView);
    }
    // With only one lookup, any failure reports prdPeripheralsRecyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
