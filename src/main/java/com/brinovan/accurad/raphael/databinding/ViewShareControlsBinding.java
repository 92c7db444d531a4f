/*
 * Exposes the view_share_controls layout: three buttons and two progress bars, all under a
 * ConstraintLayout root. inflate produces the tree and bind resolves the five children in
 * declaration order, throwing on the first one that is absent, so a returned holder has every
 * reference set. The holder stores only these view references and never changes them after
 * construction.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class ViewShareControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button shareControlsAlarmSharingButton;

  @NonNull
  public final Button shareControlsNativeSharingButton;

  @NonNull
  public final ProgressBar shareControlsNativeSharingLoadingView;

  @NonNull
  public final Button shareControlsRadResponderSharingButton;

  @NonNull
  public final ProgressBar shareControlsRadResponderSharingLoadingView;

  private ViewShareControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button shareControlsAlarmSharingButton,
      @NonNull Button shareControlsNativeSharingButton,
      @NonNull ProgressBar shareControlsNativeSharingLoadingView,
      @NonNull Button shareControlsRadResponderSharingButton,
      @NonNull ProgressBar shareControlsRadResponderSharingLoadingView) {
    this.rootView = rootView;
    this.shareControlsAlarmSharingButton = shareControlsAlarmSharingButton;
    this.shareControlsNativeSharingButton = shareControlsNativeSharingButton;
    this.shareControlsNativeSharingLoadingView = shareControlsNativeSharingLoadingView;
    this.shareControlsRadResponderSharingButton = shareControlsRadResponderSharingButton;
    this.shareControlsRadResponderSharingLoadingView = shareControlsRadResponderSharingLoadingView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShareControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShareControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToParent forced to false gives the root the parent's layout
    // params; addView then attaches only when asked, and a null parent there fails with
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_share_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShareControlsBinding bind(@NonNull View rootView) {
    int id;
    // Before each search, id is set to the id being sought, so a break leaves the failing id in
    // place; with the alarm button present but the native button absent, id ends as
    // shareControlsNativeSharingButton.
    missingId: {
      id = R.id.shareControlsAlarmSharingButton;
      Button shareControlsAlarmSharingButton = (Button) rootView.findViewById(id);
      if (shareControlsAlarmSharingButton == null) {
        break missingId;
      }

      id = R.id.shareControlsNativeSharingButton;
      Button shareControlsNativeSharingButton = (Button) rootView.findViewById(id);
      if (shareControlsNativeSharingButton == null) {
        break missingId;
      }

      id = R.id.shareControlsNativeSharingLoadingView;
      // The ProgressBar casts throw ClassCastException if the id names a different widget type,
      // which is a separate failure from a missing view.
      ProgressBar shareControlsNativeSharingLoadingView = (ProgressBar) rootView.findViewById(id);
      if (shareControlsNativeSharingLoadingView == null) {
        break missingId;
      }

      id = R.id.shareControlsRadResponderSharingButton;
      Button shareControlsRadResponderSharingButton = (Button) rootView.findViewById(id);
      if (shareControlsRadResponderSharingButton == null) {
        break missingId;
      }

      id = R.id.shareControlsRadResponderSharingLoadingView;
      ProgressBar shareControlsRadResponderSharingLoadingView = (ProgressBar) rootView.findViewById(id);
      if (shareControlsRadResponderSharingLoadingView == null) {
        break missingId;
      }

      // The root cast requires the layout's top-level view to be a ConstraintLayout.
      return new ViewShareControlsBinding((ConstraintLayout) rootView,
          shareControlsAlarmSharingButton, shareControlsNativeSharingButton,
          shareControlsNativeSharingLoadingView, shareControlsRadResponderSharingButton,
          shareControlsRadResponderSharingLoadingView);
    }
    // The full resource name from getResourceName is appended to the message so the missing id is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
