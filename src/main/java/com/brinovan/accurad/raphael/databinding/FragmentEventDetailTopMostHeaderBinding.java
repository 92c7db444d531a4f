/*
 * Wraps an inflated header layout and exposes its root ConstraintLayout, three FrameLayout
 * containers, a ProgressBar and two nested bindings for the included documentation and share
 * controls. An instance comes only from inflate or bind: inflate builds the tree from
 * R.layout.fragment_event_detail_top_most_header and passes its root to bind. bind looks up every
 * required id under that root and throws on the first one absent. Every field is final and set
 * once by the private constructor, so a binding keeps pointing at the views of the tree it was
 * built from.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentEventDetailTopMostHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout eventDetailTopMostHeaderAlarmDetailContainer;

  /**
   * Typed as ViewDocumentationControlsBinding rather than View, because bind wraps the included
   * view before storing it.
   */
  @NonNull
  public final ViewDocumentationControlsBinding eventDetailTopMostHeaderDocuControls;

  @NonNull
  public final ProgressBar eventDetailTopMostHeaderLoadingView;

  @NonNull
  public final ViewShareControlsBinding eventDetailTopMostHeaderShareControls;

  @NonNull
  public final FrameLayout eventDetailTopMostHeaderShareableNotesContainer;

  @NonNull
  public final FrameLayout eventDetailTopMostHeaderShareablePhotosContainer;

  /**
   * Private, so bind is the only caller; it stores the references bind has already checked and
   * does no checks of its own.
   */
  private FragmentEventDetailTopMostHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout eventDetailTopMostHeaderAlarmDetailContainer,
      @NonNull ViewDocumentationControlsBinding eventDetailTopMostHeaderDocuControls,
      @NonNull ProgressBar eventDetailTopMostHeaderLoadingView,
      @NonNull ViewShareControlsBinding eventDetailTopMostHeaderShareControls,
      @NonNull FrameLayout eventDetailTopMostHeaderShareableNotesContainer,
      @NonNull FrameLayout eventDetailTopMostHeaderShareablePhotosContainer) {
    this.rootView = rootView;
    this.eventDetailTopMostHeaderAlarmDetailContainer = eventDetailTopMostHeaderAlarmDetailContainer;
    this.eventDetailTopMostHeaderDocuControls = eventDetailTopMostHeaderDocuControls;
    this.eventDetailTopMostHeaderLoadingView = eventDetailTopMostHeaderLoadingView;
    this.eventDetailTopMostHeaderShareControls = eventDetailTopMostHeaderShareControls;
    this.eventDetailTopMostHeaderShareableNotesContainer = eventDetailTopMostHeaderShareableNotesContainer;
    this.eventDetailTopMostHeaderShareablePhotosContainer = eventDetailTopMostHeaderShareablePhotosContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventDetailTopMostHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout params taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventDetailTopMostHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root's layout params come from it, but always with attach false.
    // Attaching is done by hand below, so bind gets the inflated root rather than the parent that
    // inflate returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_event_detail_top_most_header, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventDetailTopMostHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Ids are checked in the order written, so the error names the earliest missing one. If both
    // the loading view and the photos container are absent, the message names the loading view.
    missingId: {
      id = R.id.eventDetailTopMostHeaderAlarmDetailContainer;
      FrameLayout eventDetailTopMostHeaderAlarmDetailContainer = rootView.findViewById(id);
      if (eventDetailTopMostHeaderAlarmDetailContainer == null) {
        break missingId;
      }

      id = R.id.eventDetailTopMostHeaderDocuControls;
      View eventDetailTopMostHeaderDocuControls = rootView.findViewById(id);
      if (eventDetailTopMostHeaderDocuControls == null) {
        break missingId;
      }
      // The included view is wrapped as soon as it is found, so any exception from the nested bind
      // ends this method before the later ids are checked.
      ViewDocumentationControlsBinding binding_eventDetailTopMostHeaderDocuControls = ViewDocumentationControlsBinding.bind(eventDetailTopMostHeaderDocuControls);

      id = R.id.eventDetailTopMostHeaderLoadingView;
      ProgressBar eventDetailTopMostHeaderLoadingView = rootView.findViewById(id);
      if (eventDetailTopMostHeaderLoadingView == null) {
        break missingId;
      }

      id = R.id.eventDetailTopMostHeaderShareControls;
      View eventDetailTopMostHeaderShareControls = rootView.findViewById(id);
      if (eventDetailTopMostHeaderShareControls == null) {
        break missingId;
      }
      ViewShareControlsBinding binding_eventDetailTopMostHeaderShareControls = ViewShareControlsBinding.bind(eventDetailTopMostHeaderShareControls);

      id = R.id.eventDetailTopMostHeaderShareableNotesContainer;
      FrameLayout eventDetailTopMostHeaderShareableNotesContainer = rootView.findViewById(id);
      if (eventDetailTopMostHeaderShareableNotesContainer == null) {
        break missingId;
      }

      id = R.id.eventDetailTopMostHeaderShareablePhotosContainer;
      FrameLayout eventDetailTopMostHeaderShareablePhotosContainer = rootView.findViewById(id);
      if (eventDetailTopMostHeaderShareablePhotosContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new FragmentEventDetailTopMostHeaderBinding((ConstraintLayout) rootView,
          eventDetailTopMostHeaderAlarmDetailContainer, binding_eventDetailTopMostHeaderDocuControls,
          eventDetailTopMostHeaderLoadingView, binding_eventDetailTopMostHeaderShareControls,
          eventDetailTopMostHeaderShareableNotesContainer,
          eventDetailTopMostHeaderShareablePhotosContainer);
    }
    // Reached only through a break, with id holding the failed lookup; getResourceName turns it
    // into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
