/*
 * Wraps the fragment_event_detail layout, keeping its root ConstraintLayout and one FrameLayout
 * container found by id. inflate builds the tree and forwards it to bind. bind either returns a
 * complete holder or throws a NullPointerException naming the missing id.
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

public final class FragmentEventDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Required container found by id; bind refuses to build the holder without it.
   */
  @NonNull
  public final FrameLayout eventDetailContentContainer;

  private FragmentEventDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout eventDetailContentContainer) {
    this.rootView = rootView;
    this.eventDetailContentContainer = eventDetailContentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only guides layout params here; attaching is done by the explicit addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_event_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // There is a single lookup, so any break means eventDetailContentContainer is absent, and id
    // already holds its id for the message.
    missingId: {
      id = R.id.eventDetailContentContainer;
      FrameLayout eventDetailContentContainer = rootView.findViewById(id);
      if (eventDetailContentContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast with
      // ClassCastException.
      return new FragmentEventDetailBinding((ConstraintLayout) rootView,
          eventDetailContentContainer);
    }
    // Reached only after the break; the resource name of the missing container is put into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
