/*
 * Binds the fragment_photos_selector layout, exposing one FrameLayout container under a
 * ConstraintLayout root. Both inflate overloads funnel into bind, which checks the one id before
 * any instance is built.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentPhotosSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout photosSelectorCollectionContainer;

  private FragmentPhotosSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout photosSelectorCollectionContainer) {
    this.rootView = rootView;
    this.photosSelectorCollectionContainer = photosSelectorCollectionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotosSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach yields a detached root whose XML layout_ attributes are not
    // turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotosSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_photos_selector, parent, false);
    // A parent must be supplied when this is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotosSelectorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.photosSelectorCollectionContainer;
      // findViewById searches the root itself and all its descendants, returning the first view
      // with this id that it meets.
      FrameLayout photosSelectorCollectionContainer = rootView.findViewById(id);
      if (photosSelectorCollectionContainer == null) {
        break missingId;
      }

      return new FragmentPhotosSelectorBinding((ConstraintLayout) rootView,
          photosSelectorCollectionContainer);
    }
    // Reached only when the FrameLayout was not found; getResourceName turns the int id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
