/*
 * Wraps the fragment_collection layout, keeping its root ConstraintLayout and one RecyclerView
 * found by id. Inflating goes through inflate, which defers to bind. bind throws a
 * NullPointerException naming the id when the RecyclerView is absent, so a built holder never
 * carries a null list view.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView collectionRecyclerView;

  private FragmentCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView collectionRecyclerView) {
    this.rootView = rootView;
    this.collectionRecyclerView = collectionRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params even though attachment is decided separately. A true
    // attachToParent with a null parent throws in addView.
    View root = inflater.inflate(R.layout.fragment_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With one lookup, a break here means collectionRecyclerView was not found under rootView, and
    // id still holds its resource id for the message below.
    missingId: {
      id = R.id.collectionRecyclerView;
      RecyclerView collectionRecyclerView = rootView.findViewById(id);
      if (collectionRecyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentCollectionBinding((ConstraintLayout) rootView, collectionRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
