/*
 * Holds typed references to the views of the fragment_sub_settings layout: a loading progress bar,
 * a lock image button, a separator and title and subtitle text views, all under a ConstraintLayout
 * root. Either inflate overload creates the view tree and hands it to bind, which looks up each
 * child by id and builds the holder. bind can also be called directly on a tree inflated
 * elsewhere. The references are final, so a holder stays tied to the one tree it was bound to.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentSubSettingsBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it as a ConstraintLayout rather
   * than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar subSettingsLoadingView;

  @NonNull
  public final ImageButton subSettingsLockButton;

  @NonNull
  public final View subSettingsSeparatorView;

  @NonNull
  public final TextView subSettingsSubtitleTextView;

  @NonNull
  public final TextView subSettingsTitleTextView;

  private FragmentSubSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar subSettingsLoadingView, @NonNull ImageButton subSettingsLockButton,
      @NonNull View subSettingsSeparatorView, @NonNull TextView subSettingsSubtitleTextView,
      @NonNull TextView subSettingsTitleTextView) {
    this.rootView = rootView;
    this.subSettingsLoadingView = subSettingsLoadingView;
    this.subSettingsLockButton = subSettingsLockButton;
    this.subSettingsSeparatorView = subSettingsSeparatorView;
    this.subSettingsSubtitleTextView = subSettingsSubtitleTextView;
    this.subSettingsTitleTextView = subSettingsTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and cannot be attached, so
    // false is the only valid choice here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout params generated by parent while it
    // stays detached; addView below does the attaching, so one path serves both cases. With
    // attachToParent true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.fragment_sub_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break out of this labeled block
    // leaves id naming the first child that was not found; children are checked in field order.
    missingId: {
      id = R.id.subSettingsLoadingView;
      ProgressBar subSettingsLoadingView = (ProgressBar) rootView.findViewById(id);
      if (subSettingsLoadingView == null) {
        break missingId;
      }

      id = R.id.subSettingsLockButton;
      ImageButton subSettingsLockButton = (ImageButton) rootView.findViewById(id);
      if (subSettingsLockButton == null) {
        break missingId;
      }

      id = R.id.subSettingsSeparatorView;
      View subSettingsSeparatorView = rootView.findViewById(id);
      if (subSettingsSeparatorView == null) {
        break missingId;
      }

      id = R.id.subSettingsSubtitleTextView;
      TextView subSettingsSubtitleTextView = (TextView) rootView.findViewById(id);
      if (subSettingsSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.subSettingsTitleTextView;
      TextView subSettingsTitleTextView = (TextView) rootView.findViewById(id);
      if (subSettingsTitleTextView == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException if the layout's root is not a ConstraintLayout;
      // the casts above likewise throw for a child of another type instead of breaking to the
      // missing-id error.
      return new FragmentSubSettingsBinding((ConstraintLayout) rootView, subSettingsLoadingView,
          subSettingsLockButton, subSettingsSeparatorView, subSettingsSubtitleTextView,
          subSettingsTitleTextView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
