/*
 * Wraps the fragment_active_prd_actions layout, which holds two title text views, two
 * discreet-mode text views, a mode selector view, a RelativeLayout and a plain View under a
 * ConstraintLayout root. The inflate overloads build the tree and pass its root to bind. bind
 * looks up all seven children by ID in a fixed order and creates the binding only once every one
 * is found. The fields are final, so a binding keeps referring to the views it was bound with.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentActivePrdActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView activePrdActionsModeTitle;

  @NonNull
  public final TextView activePrdActionsTitle;

  @NonNull
  public final TextView prdModeDiscreetDisabled;

  @NonNull
  public final TextView prdModeDiscreetEnabled;

  /**
   * Typed as a plain View, so callers get no widget-specific methods from it without a cast.
   */
  @NonNull
  public final View prdModeSelector;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final View view;

  private FragmentActivePrdActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView activePrdActionsModeTitle, @NonNull TextView activePrdActionsTitle,
      @NonNull TextView prdModeDiscreetDisabled, @NonNull TextView prdModeDiscreetEnabled,
      @NonNull View prdModeSelector, @NonNull RelativeLayout relativeLayout, @NonNull View view) {
    this.rootView = rootView;
    this.activePrdActionsModeTitle = activePrdActionsModeTitle;
    this.activePrdActionsTitle = activePrdActionsTitle;
    this.prdModeDiscreetDisabled = prdModeDiscreetDisabled;
    this.prdModeDiscreetEnabled = prdModeDiscreetEnabled;
    this.prdModeSelector = prdModeSelector;
    this.relativeLayout = relativeLayout;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivePrdActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's own layout attributes from the layout are not applied until the
    // caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivePrdActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from the parent while still
    // returning the root itself, which bind needs.
    View root = inflater.inflate(R.layout.fragment_active_prd_actions, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivePrdActionsBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // With both prdModeSelector and view missing, for example, the break happens at the fifth
    // lookup. The error names prdModeSelector, and relativeLayout and view are never searched.
    missingId: {
      id = R.id.activePrdActionsModeTitle;
      TextView activePrdActionsModeTitle = rootView.findViewById(id);
      if (activePrdActionsModeTitle == null) {
        break missingId;
      }

      id = R.id.activePrdActionsTitle;
      TextView activePrdActionsTitle = rootView.findViewById(id);
      if (activePrdActionsTitle == null) {
        break missingId;
      }

      id = R.id.prdModeDiscreetDisabled;
      TextView prdModeDiscreetDisabled = rootView.findViewById(id);
      if (prdModeDiscreetDisabled == null) {
        break missingId;
      }

      id = R.id.prdModeDiscreetEnabled;
      TextView prdModeDiscreetEnabled = rootView.findViewById(id);
      if (prdModeDiscreetEnabled == null) {
        break missingId;
      }

      id = R.id.prdModeSelector;
      View prdModeSelector = rootView.findViewById(id);
      if (prdModeSelector == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      // This cast requires the root to be a ConstraintLayout; a different root type throws
      // ClassCastException here instead of the missing-ID error.
      return new FragmentActivePrdActionsBinding((ConstraintLayout) rootView,
          activePrdActionsModeTitle, activePrdActionsTitle, prdModeDiscreetDisabled,
          prdModeDiscreetEnabled, prdModeSelector, relativeLayout, view);
    }
    // Only a break reaches this line, and getResourceName resolves the stored ID into a readable
    // package:type/name string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
