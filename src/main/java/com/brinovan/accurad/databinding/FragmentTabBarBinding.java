/*
 * Binds the tab bar layout, a ConstraintLayout root with five buttons labelled events, home, prd,
 * settings and training. Either inflate overload loads the layout and passes the root to bind.
 * bind resolves the five buttons in that fixed order before the private constructor stores them,
 * so all five fields are non-null on every instance that bind returns.
 */
package com.brinovan.accurad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.R;

public final class FragmentTabBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button tabBarFragmentEventsButton;

  @NonNull
  public final Button tabBarFragmentHomeButton;

  @NonNull
  public final Button tabBarFragmentPrdButton;

  @NonNull
  public final Button tabBarFragmentSettingsButton;

  @NonNull
  public final Button tabBarFragmentTrainingButton;

  private FragmentTabBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button tabBarFragmentEventsButton, @NonNull Button tabBarFragmentHomeButton,
      @NonNull Button tabBarFragmentPrdButton, @NonNull Button tabBarFragmentSettingsButton,
      @NonNull Button tabBarFragmentTrainingButton) {
    this.rootView = rootView;
    this.tabBarFragmentEventsButton = tabBarFragmentEventsButton;
    this.tabBarFragmentHomeButton = tabBarFragmentHomeButton;
    this.tabBarFragmentPrdButton = tabBarFragmentPrdButton;
    this.tabBarFragmentSettingsButton = tabBarFragmentSettingsButton;
    this.tabBarFragmentTrainingButton = tabBarFragmentTrainingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the tab bar root comes back detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params, because the inflater is told not to
    // attach. The explicit addView attaches instead, and it requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tab_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabBarBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Five lookups run in the order events, home, prd, settings, training. For example, if events
    // and home exist but the prd button does not, id becomes R.id.tabBarFragmentPrdButton, the
    // settings and training lookups are skipped, and the exception names the prd button.
    missingId: {
      id = R.id.tabBarFragmentEventsButton;
      Button tabBarFragmentEventsButton = rootView.findViewById(id);
      if (tabBarFragmentEventsButton == null) {
        break missingId;
      }

      id = R.id.tabBarFragmentHomeButton;
      Button tabBarFragmentHomeButton = rootView.findViewById(id);
      if (tabBarFragmentHomeButton == null) {
        break missingId;
      }

      id = R.id.tabBarFragmentPrdButton;
      Button tabBarFragmentPrdButton = rootView.findViewById(id);
      if (tabBarFragmentPrdButton == null) {
        break missingId;
      }

      id = R.id.tabBarFragmentSettingsButton;
      Button tabBarFragmentSettingsButton = rootView.findViewById(id);
      if (tabBarFragmentSettingsButton == null) {
        break missingId;
      }

      id = R.id.tabBarFragmentTrainingButton;
      Button tabBarFragmentTrainingButton = rootView.findViewById(id);
      if (tabBarFragmentTrainingButton == null) {
        break missingId;
      }

      // Requires rootView to be a ConstraintLayout; otherwise this cast throws ClassCastException.
      return new FragmentTabBarBinding((ConstraintLayout) rootView, tabBarFragmentEventsButton,
          tabBarFragmentHomeButton, tabBarFragmentPrdButton, tabBarFragmentSettingsButton,
          tabBarFragmentTrainingButton);
    }
    // Maps the int id of the first absent button to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
