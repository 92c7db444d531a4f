/*
 * Binds the fragment_bg_location_prompt layout to a holder with typed references to its root
 * ConstraintLayout, one ImageView, two Buttons and two TextViews. Callers either inflate the
 * layout through one of the inflate overloads, which pass the new tree to bind, or call bind on a
 * tree they already have. bind looks up each child by id and throws if any is absent, so a
 * returned holder has every field set.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentBgLocationPromptBinding implements ViewBinding {
  /**
   * Root of the bound tree, handed out only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgvwLocationPermissionIcon;

  @NonNull
  public final Button simplePromptNegativeButton;

  @NonNull
  public final Button simplePromptPositiveButton;

  @NonNull
  public final TextView simplePromptSubtitleTextView;

  @NonNull
  public final TextView simplePromptTitleTextView;

  private FragmentBgLocationPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgvwLocationPermissionIcon, @NonNull Button simplePromptNegativeButton,
      @NonNull Button simplePromptPositiveButton, @NonNull TextView simplePromptSubtitleTextView,
      @NonNull TextView simplePromptTitleTextView) {
    this.rootView = rootView;
    this.imgvwLocationPermissionIcon = imgvwLocationPermissionIcon;
    this.simplePromptNegativeButton = simplePromptNegativeButton;
    this.simplePromptPositiveButton = simplePromptPositiveButton;
    this.simplePromptSubtitleTextView = simplePromptSubtitleTextView;
    this.simplePromptTitleTextView = simplePromptTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBgLocationPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a parent and
    // stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBgLocationPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params suited to
    // parent but leaves the add to the next step. When attachToParent is true, parent must be
    // non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_bg_location_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBgLocationPromptBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching rootView and its descendants, so a break leaves
    // id on the view that was not found. For example, if only simplePromptPositiveButton is
    // absent, the icon and negative button already found are dropped and the message carries the
    // positive button's resource name.
    missingId: {
      id = R.id.imgvwLocationPermissionIcon;
      ImageView imgvwLocationPermissionIcon = rootView.findViewById(id);
      if (imgvwLocationPermissionIcon == null) {
        break missingId;
      }

      id = R.id.simplePromptNegativeButton;
      Button simplePromptNegativeButton = rootView.findViewById(id);
      if (simplePromptNegativeButton == null) {
        break missingId;
      }

      id = R.id.simplePromptPositiveButton;
      Button simplePromptPositiveButton = rootView.findViewById(id);
      if (simplePromptPositiveButton == null) {
        break missingId;
      }

      id = R.id.simplePromptSubtitleTextView;
      TextView simplePromptSubtitleTextView = rootView.findViewById(id);
      if (simplePromptSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.simplePromptTitleTextView;
      TextView simplePromptTitleTextView = rootView.findViewById(id);
      if (simplePromptTitleTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type ends in ClassCastException here
      // instead of the missing-view error.
      return new FragmentBgLocationPromptBinding((ConstraintLayout) rootView,
          imgvwLocationPermissionIcon, simplePromptNegativeButton, simplePromptPositiveButton,
          simplePromptSubtitleTextView, simplePromptTitleTextView);
    }
    // Reached only through a break; getResourceName turns the numeric id into a package-qualified
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
