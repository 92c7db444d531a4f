/*
 * Binds the fragment_shareable_photos layout, a ConstraintLayout root, to a title, a RecyclerView
 * for the photo list, and an add control made of a container and its text. inflate always hands
 * the new tree to bind. bind checks four ids in a fixed order and builds the binding only when
 * none is missing. The first missing id is reported in the thrown NullPointerException.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentShareablePhotosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout shareablePhotosAddControlContainer;

  @NonNull
  public final TextView shareablePhotosAddTextView;

  /**
   * The list view; setting up its adapter and layout manager is left to the code using this
   * binding.
   */
  @NonNull
  public final RecyclerView shareablePhotosRecyclerView;

  @NonNull
  public final TextView shareablePhotosTitleTextView;

  private FragmentShareablePhotosBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout shareablePhotosAddControlContainer,
      @NonNull TextView shareablePhotosAddTextView,
      @NonNull RecyclerView shareablePhotosRecyclerView,
      @NonNull TextView shareablePhotosTitleTextView) {
    this.rootView = rootView;
    this.shareablePhotosAddControlContainer = shareablePhotosAddControlContainer;
    this.shareablePhotosAddTextView = shareablePhotosAddTextView;
    this.shareablePhotosRecyclerView = shareablePhotosRecyclerView;
    this.shareablePhotosTitleTextView = shareablePhotosTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareablePhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareablePhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve the root's layout attributes; attaching is done by the
    // addView step alone, which fails when parent is null.
    View root = inflater.inflate(R.layout.fragment_shareable_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareablePhotosBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // The add container is checked before its text, so if both are absent the container's id is
    // the one reported.
    missingId: {
      id = R.id.shareablePhotosAddControlContainer;
      ConstraintLayout shareablePhotosAddControlContainer = rootView.findViewById(id);
      if (shareablePhotosAddControlContainer == null) {
        break missingId;
      }

      id = R.id.shareablePhotosAddTextView;
      TextView shareablePhotosAddTextView = rootView.findViewById(id);
      if (shareablePhotosAddTextView == null) {
        break missingId;
      }

      id = R.id.shareablePhotosRecyclerView;
      RecyclerView shareablePhotosRecyclerView = rootView.findViewById(id);
      if (shareablePhotosRecyclerView == null) {
        break missingId;
      }

      id = R.id.shareablePhotosTitleTextView;
      TextView shareablePhotosTitleTextView = rootView.findViewById(id);
      if (shareablePhotosTitleTextView == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout depends on the layout's top element.
      return new FragmentShareablePhotosBinding((ConstraintLayout) rootView,
          shareablePhotosAddControlContainer, shareablePhotosAddTextView,
          shareablePhotosRecyclerView, shareablePhotosTitleTextView);
    }
    // Builds the exception message from the failing id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
