/*
 * Binds the events screen layout: a root ConstraintLayout, two FrameLayout containers, a
 * Guideline, an ImageView with a TextView, and a ProgressBar. inflate turns
 * R.layout.fragment_events into a view tree and passes the root to bind. bind finds each required
 * id beneath that root and either builds the binding or throws, naming the first id that is
 * absent. All six view fields and the root are final and fixed at construction.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentEventsBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout eventsAlarmsListFragmentContainer;

  @NonNull
  public final FrameLayout eventsAlarmsVisualSelectorFragmentContainer;

  /**
   * Required like the other views, so a missing Guideline also makes bind fail, even though a
   * Guideline only positions other views.
   */
  @NonNull
  public final Guideline eventsAlarmsVisualSelectorSeparatorGuideline;

  @NonNull
  public final ImageView eventsDateSelectorImage;

  @NonNull
  public final TextView eventsDateSelectorText;

  @NonNull
  public final ProgressBar eventsScreenDataLoader;

  private FragmentEventsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout eventsAlarmsListFragmentContainer,
      @NonNull FrameLayout eventsAlarmsVisualSelectorFragmentContainer,
      @NonNull Guideline eventsAlarmsVisualSelectorSeparatorGuideline,
      @NonNull ImageView eventsDateSelectorImage, @NonNull TextView eventsDateSelectorText,
      @NonNull ProgressBar eventsScreenDataLoader) {
    this.rootView = rootView;
    this.eventsAlarmsListFragmentContainer = eventsAlarmsListFragmentContainer;
    this.eventsAlarmsVisualSelectorFragmentContainer = eventsAlarmsVisualSelectorFragmentContainer;
    this.eventsAlarmsVisualSelectorSeparatorGuideline = eventsAlarmsVisualSelectorSeparatorGuideline;
    this.eventsDateSelectorImage = eventsDateSelectorImage;
    this.eventsDateSelectorText = eventsDateSelectorText;
    this.eventsScreenDataLoader = eventsScreenDataLoader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below, so bind receives the
    // inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_events, parent, false);
    // A true flag needs a non-null parent, because addView on null throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in field order. With eventsDateSelectorText and eventsScreenDataLoader both
    // absent, id stops at eventsDateSelectorText, and that is the id the error reports.
    missingId: {
      id = R.id.eventsAlarmsListFragmentContainer;
      // findViewById searches rootView and its descendants. A view that has this id but another
      // class fails the typed assignment with ClassCastException instead of reaching the null
      // check.
      FrameLayout eventsAlarmsListFragmentContainer = rootView.findViewById(id);
      if (eventsAlarmsListFragmentContainer == null) {
        break missingId;
      }

      id = R.id.eventsAlarmsVisualSelectorFragmentContainer;
      FrameLayout eventsAlarmsVisualSelectorFragmentContainer = rootView.findViewById(id);
      if (eventsAlarmsVisualSelectorFragmentContainer == null) {
        break missingId;
      }

      id = R.id.eventsAlarmsVisualSelectorSeparatorGuideline;
      Guideline eventsAlarmsVisualSelectorSeparatorGuideline = rootView.findViewById(id);
      if (eventsAlarmsVisualSelectorSeparatorGuideline == null) {
        break missingId;
      }

      id = R.id.eventsDateSelectorImage;
      ImageView eventsDateSelectorImage = rootView.findViewById(id);
      if (eventsDateSelectorImage == null) {
        break missingId;
      }

      id = R.id.eventsDateSelectorText;
      TextView eventsDateSelectorText = rootView.findViewById(id);
      if (eventsDateSelectorText == null) {
        break missingId;
      }

      id = R.id.eventsScreenDataLoader;
      ProgressBar eventsScreenDataLoader = rootView.findViewById(id);
      if (eventsScreenDataLoader == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, or the cast throws.
      return new FragmentEventsBinding((ConstraintLayout) rootView,
          eventsAlarmsListFragmentContainer, eventsAlarmsVisualSelectorFragmentContainer,
          eventsAlarmsVisualSelectorSeparatorGuideline, eventsDateSelectorImage,
          eventsDateSelectorText, eventsScreenDataLoader);
    }
    // getResourceName gives the full package:type/entry name, not just the short id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
