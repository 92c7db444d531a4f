/*
 * Binds the fragment_alarms_visual_selector layout: three FrameLayout containers, a refresh button
 * and a hint text under a ConstraintLayout root. inflate builds and optionally attaches the tree,
 * then bind finds each of the five views by ID. bind throws on the first missing view, so a
 * returned binding always has all five fields set. The references are final and tied to the tree
 * they were found in.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentAlarmsVisualSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout alarmsVisualSelectorGraphFragmentContainer;

  @NonNull
  public final FrameLayout alarmsVisualSelectorMapFragmentContainer;

  @NonNull
  public final Button alarmsVisualSelectorRefreshButton;

  @NonNull
  public final FrameLayout alarmsVisualSelectorSegmentContainer;

  /**
   * Unlike the other fields, this name has no alarmsVisualSelector prefix, so the same layout ID
   * is looked up under R.id.txtMapHint.
   */
  @NonNull
  public final TextView txtMapHint;

  /**
   * Private; bind is the only caller and has already checked every argument for null.
   */
  private FragmentAlarmsVisualSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout alarmsVisualSelectorGraphFragmentContainer,
      @NonNull FrameLayout alarmsVisualSelectorMapFragmentContainer,
      @NonNull Button alarmsVisualSelectorRefreshButton,
      @NonNull FrameLayout alarmsVisualSelectorSegmentContainer, @NonNull TextView txtMapHint) {
    this.rootView = rootView;
    this.alarmsVisualSelectorGraphFragmentContainer = alarmsVisualSelectorGraphFragmentContainer;
    this.alarmsVisualSelectorMapFragmentContainer = alarmsVisualSelectorMapFragmentContainer;
    this.alarmsVisualSelectorRefreshButton = alarmsVisualSelectorRefreshButton;
    this.alarmsVisualSelectorSegmentContainer = alarmsVisualSelectorSegmentContainer;
    this.txtMapHint = txtMapHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmsVisualSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with a null parent and no attach, so the root is returned without parent
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmsVisualSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the add below is explicit; with attachToParent true, parent must not be
    // null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_alarms_visual_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the add, so a failed bind still leaves the root inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmsVisualSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each of the five lookups, so a break leaves the failing ID for the message
    // after this block; lookups stop at the first missing view.
    missingId: {
      id = R.id.alarmsVisualSelectorGraphFragmentContainer;
      FrameLayout alarmsVisualSelectorGraphFragmentContainer = rootView.findViewById(id);
      if (alarmsVisualSelectorGraphFragmentContainer == null) {
        break missingId;
      }

      id = R.id.alarmsVisualSelectorMapFragmentContainer;
      FrameLayout alarmsVisualSelectorMapFragmentContainer = rootView.findViewById(id);
      if (alarmsVisualSelectorMapFragmentContainer == null) {
        break missingId;
      }

      id = R.id.alarmsVisualSelectorRefreshButton;
      Button alarmsVisualSelectorRefreshButton = rootView.findViewById(id);
      if (alarmsVisualSelectorRefreshButton == null) {
        break missingId;
      }

      id = R.id.alarmsVisualSelectorSegmentContainer;
      FrameLayout alarmsVisualSelectorSegmentContainer = rootView.findViewById(id);
      if (alarmsVisualSelectorSegmentContainer == null) {
        break missingId;
      }

      // Checked last, so a layout missing both the refresh button and this hint is reported as
      // missing the button.
      id = R.id.txtMapHint;
      TextView txtMapHint = rootView.findViewById(id);
      if (txtMapHint == null) {
        break missingId;
      }

      // Reached only when all five views exist; the cast throws if the layout root is not a
      // ConstraintLayout.
      return new FragmentAlarmsVisualSelectorBinding((ConstraintLayout) rootView,
          alarmsVisualSelectorGraphFragmentContainer, alarmsVisualSelectorMapFragmentContainer,
          alarmsVisualSelectorRefreshButton, alarmsVisualSelectorSegmentContainer, txtMapHint);
    }
    // For a layout lacking alarmsVisualSelectorSegmentContainer, the three earlier lookups pass
    // and the message ends in id/alarmsVisualSelectorSegmentContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
