/*
 * Wraps the view_share_history_header layout, giving direct access to its date, recipient and
 * title text views inside a ConstraintLayout root. inflate makes the tree and hands it to bind,
 * which fetches each TextView by id. bind constructs the holder only when all three are found;
 * otherwise it throws an exception naming the missing id.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class ViewShareHistoryHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView shareHistoryHeaderDateTextView;

  @NonNull
  public final TextView shareHistoryHeaderRecipientTextView;

  @NonNull
  public final TextView shareHistoryHeaderTitleTextView;

  private ViewShareHistoryHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView shareHistoryHeaderDateTextView,
      @NonNull TextView shareHistoryHeaderRecipientTextView,
      @NonNull TextView shareHistoryHeaderTitleTextView) {
    this.rootView = rootView;
    this.shareHistoryHeaderDateTextView = shareHistoryHeaderDateTextView;
    this.shareHistoryHeaderRecipientTextView = shareHistoryHeaderRecipientTextView;
    this.shareHistoryHeaderTitleTextView = shareHistoryHeaderTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShareHistoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full overload with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShareHistoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; addView adds the root instead, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_share_history_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShareHistoryHeaderBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check skips the constructor and falls through to the throw below, with id
    // still set to the view that was not found; the date view is checked first, then the
    // recipient, then the title.
    missingId: {
      id = R.id.shareHistoryHeaderDateTextView;
      TextView shareHistoryHeaderDateTextView = (TextView) rootView.findViewById(id);
      if (shareHistoryHeaderDateTextView == null) {
        break missingId;
      }

      id = R.id.shareHistoryHeaderRecipientTextView;
      TextView shareHistoryHeaderRecipientTextView = (TextView) rootView.findViewById(id);
      if (shareHistoryHeaderRecipientTextView == null) {
        break missingId;
      }

      id = R.id.shareHistoryHeaderTitleTextView;
      TextView shareHistoryHeaderTitleTextView = (TextView) rootView.findViewById(id);
      if (shareHistoryHeaderTitleTextView == null) {
        break missingId;
      }

      // A ClassCastException results here if the root of the tree is not a ConstraintLayout.
      return new ViewShareHistoryHeaderBinding((ConstraintLayout) rootView,
          shareHistoryHeaderDateTextView, shareHistoryHeaderRecipientTextView,
          shareHistoryHeaderTitleTextView);
    }
    // Resources.getResourceName gives the package-qualified name of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
