/*
 * Gives typed, non-null references to the views of the fragment_active_prd_info layout, so callers
 * need no lookups of their own. Both inflate overloads end in bind. bind finds each required child
 * by ID, stops at the first one absent, and passes the rest to the private constructor. The
 * battery child is wrapped in its own BatteryBinding instead of being kept as a plain view. Every
 * reference is final, so a binding describes only the tree it was built from and must be rebuilt
 * if the layout is inflated again.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class FragmentActivePrdInfoBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FlexboxLayout doseratePanel;

  @NonNull
  public final FrameLayout noPrdContent;

  @NonNull
  public final TextView prdSnapshotAlarmStatusText;

  @NonNull
  public final TextView prdSnapshotBatteryPercenTextView;

  @NonNull
  public final TextView prdSnapshotBatteryTextView;

  /**
   * Unlike the other fields this is a nested binding, built in bind from the view under
   * R.id.prdSnapshotBatteryView; the battery's own children are reached through it, not through
   * this class.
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
  public final LinearLayout prdSnapshotStatusTextViewsContainer;

  @NonNull
  public final ImageView prdSnapshotStreamingDataIconImageView;

  @NonNull
  public final ProgressBar prdSnapshotStreamingDataLoader;

  @NonNull
  public final TextView prdSnapshotStreamingDataTextView;

  /**
   * Private, so bind is the only way to get an instance; it only stores its arguments and relies
   * on bind having rejected every null before the call.
   */
  private FragmentActivePrdInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexboxLayout doseratePanel, @NonNull FrameLayout noPrdContent,
      @NonNull TextView prdSnapshotAlarmStatusText,
      @NonNull TextView prdSnapshotBatteryPercenTextView,
      @NonNull TextView prdSnapshotBatteryTextView, @NonNull BatteryBinding prdSnapshotBatteryView,
      @NonNull TextView prdSnapshotConnectedStatusTextView,
      @NonNull TextView prdSnapshotDoseUnitTextView,
      @NonNull TextView prdSnapshotDoseValueTextView,
      @NonNull TextView prdSnapshotRadResponderConnectedStatusTextView,
      @NonNull TextView prdSnapshotSPIRViewStatusTextView,
      @NonNull LinearLayout prdSnapshotStatusTextViewsContainer,
      @NonNull ImageView prdSnapshotStreamingDataIconImageView,
      @NonNull ProgressBar prdSnapshotStreamingDataLoader,
      @NonNull TextView prdSnapshotStreamingDataTextView) {
    this.rootView = rootView;
    this.doseratePanel = doseratePanel;
    this.noPrdContent = noPrdContent;
    this.prdSnapshotAlarmStatusText = prdSnapshotAlarmStatusText;
    this.prdSnapshotBatteryPercenTextView = prdSnapshotBatteryPercenTextView;
    this.prdSnapshotBatteryTextView = prdSnapshotBatteryTextView;
    this.prdSnapshotBatteryView = prdSnapshotBatteryView;
    this.prdSnapshotConnectedStatusTextView = prdSnapshotConnectedStatusTextView;
    this.prdSnapshotDoseUnitTextView = prdSnapshotDoseUnitTextView;
    this.prdSnapshotDoseValueTextView = prdSnapshotDoseValueTextView;
    this.prdSnapshotRadResponderConnectedStatusTextView = prdSnapshotRadResponderConnectedStatusTextView;
    this.prdSnapshotSPIRViewStatusTextView = prdSnapshotSPIRViewStatusTextView;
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
  public static FragmentActivePrdInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build LayoutParams from, so the root's
    // layout_ attributes are not applied until the caller adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivePrdInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout_ attributes become LayoutParams of the
    // parent's type; attach is false here because adding to the parent is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_active_prd_info, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null this call throws
      // NullPointerException before any binding is done.
      parent.addView(root);
    }
    // Binding runs after the add, so if a required view is missing the exception is thrown with
    // the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentActivePrdInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so when a null check breaks out of this block, id still holds
    // the ID that failed and the code after the block names it. Lookups run in field order and
    // stop at the first missing view, so later ones are not checked.
    missingId: {
      id = R.id.doseratePanel;
      FlexboxLayout doseratePanel = rootView.findViewById(id);
      if (doseratePanel == null) {
        break missingId;
      }

      id = R.id.noPrdContent;
      FrameLayout noPrdContent = rootView.findViewById(id);
      if (noPrdContent == null) {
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
      // Found as a plain View because it is wrapped by BatteryBinding.bind; this method checks
      // only that the view itself exists before handing it over.
      View prdSnapshotBatteryView = rootView.findViewById(id);
      if (prdSnapshotBatteryView == null) {
        break missingId;
      }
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

      id = R.id.prdSnapshotStreamingDataTextView;
      TextView prdSnapshotStreamingDataTextView = rootView.findViewById(id);
      if (prdSnapshotStreamingDataTextView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The cast throws ClassCastException if
      // the layout root is not a ConstraintLayout, and each typed local above throws the same if
      // the view under its ID has another class.
      return new FragmentActivePrdInfoBinding((ConstraintLayout) rootView, doseratePanel,
          noPrdContent, prdSnapshotAlarmStatusText, prdSnapshotBatteryPercenTextView,
          prdSnapshotBatteryTextView, binding_prdSnapshotBatteryView, prdSnapshotConnectedStatusTextView,
          prdSnapshotDoseUnitTextView, prdSnapshotDoseValueTextView, prdSnapshotRadResponderConnectedStatusTextView,
          prdSnapshotSPIRViewStatusTextView, prdSnapshotStatusTextViewsContainer,
          prdSnapshotStreamingDataIconImageView, prdSnapshotStreamingDataLoader,
          prdSnapshotStreamingDataTextView);
    }
    // Reached only through a break. getResourceName returns the package:type/entry form: for a
    // layout that has doseratePanel but lacks noPrdContent, id is R.id.noPrdContent, and the
    // message ends in id/noPrdContent.
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between layout and binding is reported as NullPointerException, and no partly
    // filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
