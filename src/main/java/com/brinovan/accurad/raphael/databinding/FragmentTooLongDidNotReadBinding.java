/*
 * Wraps the fragment_too_long_did_not_read layout, giving typed access to its multi-line EditText,
 * separator view and title TextView beneath a ConstraintLayout root. inflate builds the tree and
 * delegates to bind, which resolves each child by id in turn and throws as soon as one is absent.
 * A returned holder therefore always has all three references filled.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentTooLongDidNotReadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText tooLongDidNotReadMultiLineEditText;

  @NonNull
  public final View tooLongDidNotReadSeparatorView;

  @NonNull
  public final TextView tooLongDidNotReadTitleTextView;

  private FragmentTooLongDidNotReadBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText tooLongDidNotReadMultiLineEditText,
      @NonNull View tooLongDidNotReadSeparatorView,
      @NonNull TextView tooLongDidNotReadTitleTextView) {
    this.rootView = rootView;
    this.tooLongDidNotReadMultiLineEditText = tooLongDidNotReadMultiLineEditText;
    this.tooLongDidNotReadSeparatorView = tooLongDidNotReadSeparatorView;
    this.tooLongDidNotReadTitleTextView = tooLongDidNotReadTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTooLongDidNotReadBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for an unattached root with no parent; the caller must add the result to a
    // container, for example through getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTooLongDidNotReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params; the
    // explicit addView attaches only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_too_long_did_not_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTooLongDidNotReadBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every search, so after a break it still holds the id whose lookup
    // came back null.
    missingId: {
      id = R.id.tooLongDidNotReadMultiLineEditText;
      EditText tooLongDidNotReadMultiLineEditText = (EditText) rootView.findViewById(id);
      if (tooLongDidNotReadMultiLineEditText == null) {
        break missingId;
      }

      id = R.id.tooLongDidNotReadSeparatorView;
      // Kept as plain View, so any view class with this id is accepted, unlike the cast EditText
      // and TextView lookups.
      View tooLongDidNotReadSeparatorView = rootView.findViewById(id);
      if (tooLongDidNotReadSeparatorView == null) {
        break missingId;
      }

      id = R.id.tooLongDidNotReadTitleTextView;
      TextView tooLongDidNotReadTitleTextView = (TextView) rootView.findViewById(id);
      if (tooLongDidNotReadTitleTextView == null) {
        break missingId;
      }

      return new FragmentTooLongDidNotReadBinding((ConstraintLayout) rootView,
          tooLongDidNotReadMultiLineEditText, tooLongDidNotReadSeparatorView,
          tooLongDidNotReadTitleTextView);
    }
    // Only reached through a break; the resource name lets the exception say which layout entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
