/*
 * Binds the fragment_simple_prompt layout, a ConstraintLayout root, to a title, a subtitle, and a
 * negative and a positive button. Callers inflate it or bind an existing tree. bind finds each of
 * the four children in order and throws at the first absent one, so every field of a returned
 * instance is non-null.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentSimplePromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button simplePromptNegativeButton;

  @NonNull
  public final Button simplePromptPositiveButton;

  @NonNull
  public final TextView simplePromptSubtitleTextView;

  @NonNull
  public final TextView simplePromptTitleTextView;

  private FragmentSimplePromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button simplePromptNegativeButton, @NonNull Button simplePromptPositiveButton,
      @NonNull TextView simplePromptSubtitleTextView,
      @NonNull TextView simplePromptTitleTextView) {
    this.rootView = rootView;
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
  public static FragmentSimplePromptBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, so the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSimplePromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; only the addView step below attaches, and only with a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_simple_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSimplePromptBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Buttons are checked before the text views, so a layout missing both the negative button and
    // the title reports only the negative button.
    missingId: {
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

      // All four lookups succeeded; the cast requires a ConstraintLayout root.
      return new FragmentSimplePromptBinding((ConstraintLayout) rootView,
          simplePromptNegativeButton, simplePromptPositiveButton, simplePromptSubtitleTextView,
          simplePromptTitleTextView);
    }
    // The resource name of the failing id becomes part of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
