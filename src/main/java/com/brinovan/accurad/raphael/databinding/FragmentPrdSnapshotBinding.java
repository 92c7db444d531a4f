/*
 * Binds the fragment_prd_snapshot layout: nine TextViews, a Button, two ProgressBars, an
 * ImageView, a LinearLayout, a FlexboxLayout from the flexbox library, and a nested
 * BatteryBinding. The inflate overloads yield the root and pass it to bind, which resolves sixteen
 * ids in one fixed order. The battery view is not stored as a View but wrapped by
 * BatteryBinding.bind partway through, and the resulting child binding becomes the field. A
 * missing id stops binding with an exception naming it, so a returned instance has every field
 * set.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brinovan.accurad.raphael.R;

public final class FragmentPrdSnapshotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed with the flexbox library's FlexboxLayout, so the view under this id must be that class
   * or a subclass.
   */
  @NonNull
  public final FlexboxLayout doseratePanel;

  @NonNull
  public final TextView prdSnapshotAlarmStatusText;

  @NonNull
  public final TextView prdSnapshotBatteryPercenTextView;

  @NonNull
  public final TextView prdSnapshotBatteryTextView;

  /**
   * Holds a child binding, not a View; the battery views are reached through that binding, built
   * by BatteryBinding.bind from the view that carries this id.
   */
  @NonNull
  public final BatteryBinding prdSnapshotBatteryView;

  @NonNull
  public final TextView prdSnapshotConnectedStatusTextView;

  @NonNull
  public final TextView prdSnapshotDoseUnitTextView;

  @NonNull
  public final TextView prdSnapshotDoseValueTextView;

  @NonNull
  public final TextView prdSnapshotRadResponderConnectedStatusTextView;

  @NonNull
  public final TextView prdSnapshotSPIRViewStatusTextView;

  @NonNull
  public final Button prdSnapshotSendButton;

  /**
   * Two ProgressBars are bound: this one and prdSnapshotStreamingDataLoader, each with its own id
   * and field.
   */
  @NonNull
  public final ProgressBar prdSnapshotSendingLoadingView;

  @NonNull
  public final LinearLayout prdSnapshotStatusTextViewsContainer;

  @NonNull
  public final ImageView prdSnapshotStreamingDataIconImageView;

  @NonNull
  public final ProgressBar prdSnapshotStreamingDataLoader;

  @NonNull
  public final TextView prdSnapshotStreamingDataTextView;

  /**
   * Sixteen views arrive by position, nine of them TextViews, so swapping two TextView arguments
   * still compiles; keep this order matched with the call at the end of bind.
   */
  private FragmentPrdSnapshotBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexboxLayout doseratePanel, @NonNull TextView prdSnapshotAlarmStatusText,
      @NonNull TextView prdSnapshotBatteryPercenTextView,
      @NonNull TextView prdSnapshotBatteryTextView, @NonNull BatteryBinding prdSnapshotBatteryView,
      @NonNull TextView prdSnapshotConnectedStatusTextView,
      @NonNull TextView prdSnapshotDoseUnitTextView, @NonNull TextView prdSnapshotDoseValueTextView,
      @NonNull TextView prdSnapshotRadResponderConnectedStatusTextView,
      @NonNull TextView prdSnapshotSPIRViewStatusTextView, @NonNull Button prdSnapshotSendButton,
      @NonNull ProgressBar prdSnapshotSendingLoadingView,
      @NonNull LinearLayout prdSnapshotStatusTextViewsContainer,
      @NonNull ImageView prdSnapshotStreamingDataIconImageView,
      @NonNull ProgressBar prdSnapshotStreamingDataLoader,
      @NonNull TextView prdSnapshotStreamingDataTextView) {
    this.rootView = rootView;
    this.doseratePanel = doseratePanel;
    this.prdSnapshotAlarmStatusText = prdSnapshotAlarmStatusText;
    this.prdSnapshotBatteryPercenTextView = prdSnapshotBatteryPercenTextView;
    this.prdSnapshotBatteryTextView = prdSnapshotBatteryTextView;
    this.prdSnapshotBatteryView = prdSnapshotBatteryView;
    this.prdSnapshotConnectedStatusTextView = prdSnapshotConnectedStatusTextView;
    this.prdSnapshotDoseUnitTextView = prdSnapshotDoseUnitTextView;
    this.prdSnapshotDoseValueTextView = prdSnapshotDoseValueTextView;
    this.prdSnapshotRadResponderConnectedStatusTextView = prdSnapshotRadResponderConnectedStatusTextView;
    this.prdSnapshotSPIRViewStatusTextView = prdSnapshotSPIRViewStatusTextView;
    this.prdSnapshotSendButton = prdSnapshotSendButton;
    this.prdSnapshotSendingLoadingView = prdSnapshotSendingLoadingView;
    this.prdSnapshotStatusTextViewsContainer = prdSnapshotStatusTextViewsContainer;
    this.prdSnapshotStreamingDataIconImageView = prdSnapshotStreamingDataIconImageView;
    this.prdSnapshotStreamingDataLoader = prdSnapshotStreamingDataLoader;
    this.prdSnapshotStreamingDataTextView = prdSnapshotStreamingDataTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrdSnapshotBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached root; without a parent the root's XML layout_ attributes produce no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrdSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root that bind expects; a
    // given parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_prd_snapshot, parent, false);
    // True needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrdSnapshotBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in field order; the first one to fail decides which id the exception names.
      id = R.id.doseratePanel;
      // findViewById is generic, so a view with this id that is not a FlexboxLayout throws
      // ClassCastException at this assignment rather than the exception below.
      FlexboxLayout doseratePanel = rootView.findViewById(id);
      if (doseratePanel == null) {
        break missingId;
      }

      id = R.id.prdSnapshotAlarmStatusText;
      TextView prdSnapshotAlarmStatusText = rootView.findViewById(id);
      if (prdSnapshotAlarmStatusText == null) {
        break missingId;
      }

      id = R.id.prdSnapshotBatteryPercenTextView;
      TextView prdSnapshotBatteryPercenTextView = rootView.findViewById(id);
      if (prdSnapshotBatteryPercenTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotBatteryTextView;
      TextView prdSnapshotBatteryTextView = rootView.findViewById(id);
      if (prdSnapshotBatteryTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotBatteryView;
      // Typed as plain View because it is only handed to BatteryBinding.bind, never stored.
      View prdSnapshotBatteryView = rootView.findViewById(id);
      if (prdSnapshotBatteryView == null) {
        break missingId;
      }
      // Called before the eleven lookups that follow, so the nested bind runs even when a later
      // view turns out to be missing and this method still throws.
      BatteryBinding binding_prdSnapshotBatteryView = BatteryBinding.bind(prdSnapshotBatteryView);

      id = R.id.prdSnapshotConnectedStatusTextView;
      TextView prdSnapshotConnectedStatusTextView = rootView.findViewById(id);
      if (prdSnapshotConnectedStatusTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotDoseUnitTextView;
      TextView prdSnapshotDoseUnitTextView = rootView.findViewById(id);
      if (prdSnapshotDoseUnitTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotDoseValueTextView;
      TextView prdSnapshotDoseValueTextView = rootView.findViewById(id);
      if (prdSnapshotDoseValueTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotRadResponderConnectedStatusTextView;
      TextView prdSnapshotRadResponderConnectedStatusTextView = rootView.findViewById(id);
      if (prdSnapshotRadResponderConnectedStatusTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotSPIRViewStatusTextView;
      TextView prdSnapshotSPIRViewStatusTextView = rootView.findViewById(id);
      if (prdSnapshotSPIRViewStatusTextView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotSendButton;
      Button prdSnapshotSendButton = rootView.findViewById(id);
      if (prdSnapshotSendButton == null) {
        break missingId;
      }

      id = R.id.prdSnapshotSendingLoadingView;
      ProgressBar prdSnapshotSendingLoadingView = rootView.findViewById(id);
      if (prdSnapshotSendingLoadingView == null) {
        break missingId;
      }

      // findViewById searches all descendants of the root, so views inside this LinearLayout, if
      // any, are found from the root without going through it.
      id = R.id.prdSnapshotStatusTextViewsContainer;
      LinearLayout prdSnapshotStatusTextViewsContainer = rootView.findViewById(id);
      if (prdSnapshotStatusTextViewsContainer == null) {
        break missingId;
      }

      id = R.id.prdSnapshotStreamingDataIconImageView;
      ImageView prdSnapshotStreamingDataIconImageView = rootView.findViewById(id);
      if (prdSnapshotStreamingDataIconImageView == null) {
        break missingId;
      }

      id = R.id.prdSnapshotStreamingDataLoader;
      ProgressBar prdSnapshotStreamingDataLoader = rootView.findViewById(id);
      if (prdSnapshotStreamingDataLoader == null) {
        break missingId;
      }

      // Last lookup; passing it means all sixteen ids resolved.
      id = R.id.prdSnapshotStreamingDataTextView;
      TextView prdSnapshotStreamingDataTextView = rootView.findViewById(id);
      if (prdSnapshotStreamingDataTextView == null) {
        break missingId;
      }

      // Passes the BatteryBinding built above, not the raw View; the root cast requires a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentPrdSnapshotBinding((ConstraintLayout) rootView, doseratePanel,
          prdSnapshotAlarmStatusText, prdSnapshotBatteryPercenTextView, prdSnapshotBatteryTextView,
          binding_prdSnapshotBatteryView, prdSnapshotConnectedStatusTextView,
          prdSnapshotDoseUnitTextView, prdSnapshotDoseValueTextView,
          prdSnapshotRadResponderConnectedStatusTextView, prdSnapshotSPIRViewStatusTextView,
          prdSnapshotSendButton, prdSnapshotSendingLoadingView,
          prdSnapshotStatusTextViewsContainer, prdSnapshotStreamingDataIconImageView,
          prdSnapshotStreamingDataLoader, prdSnapshotStreamingDataTextView);
    }
    // Reached only by a break; getResourceName renders the failed id as a package:type/entry
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never hold an instance with unset fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
