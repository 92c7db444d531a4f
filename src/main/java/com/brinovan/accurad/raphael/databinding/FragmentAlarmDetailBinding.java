/*
 * Maps the fragment_alarm_detail layout to final, typed fields for its buttons, texts, icon, map
 * and plain background views. Callers get an instance only through bind, directly or via an
 * inflate overload. bind checks each required ID in turn and throws on the first one absent. The
 * fields are set once, so the binding always points at the views of the tree it was made from.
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

import com.google.android.gms.maps.MapView;
import com.brinovan.accurad.raphael.R;

public final class FragmentAlarmDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alarmDetailBookmarkButton;

  /**
   * Typed as plain View, like the preview background and strip fields, so bind checks only that
   * something has this ID, not what kind of view it is.
   */
  @NonNull
  public final View alarmDetailCoordinateBgView;

  @NonNull
  public final TextView alarmDetailCoordinateTextView;

  @NonNull
  public final TextView alarmDetailDoseValueTextView;

  @NonNull
  public final ImageView alarmDetailIconImageView;

  /**
   * The binding only holds this MapView; the owner must still forward lifecycle calls to it for
   * the map to show.
   */
  @NonNull
  public final MapView alarmDetailMapView;

  @NonNull
  public final TextView alarmDetailPrdNameTextView;

  @NonNull
  public final View alarmDetailPreviewBgView;

  @NonNull
  public final Button alarmDetailReachbackButton;

  @NonNull
  public final View alarmDetailStripView;

  @NonNull
  public final TextView alarmDetailTimeTextView;

  @NonNull
  public final TextView alarmDetailTypeTextView;

  @NonNull
  public final TextView alarmDetailUnitTextView;

  /**
   * Private; it only stores what bind has already checked to be non-null.
   */
  private FragmentAlarmDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button alarmDetailBookmarkButton, @NonNull View alarmDetailCoordinateBgView,
      @NonNull TextView alarmDetailCoordinateTextView,
      @NonNull TextView alarmDetailDoseValueTextView,
      @NonNull ImageView alarmDetailIconImageView, @NonNull MapView alarmDetailMapView,
      @NonNull TextView alarmDetailPrdNameTextView, @NonNull View alarmDetailPreviewBgView,
      @NonNull Button alarmDetailReachbackButton, @NonNull View alarmDetailStripView,
      @NonNull TextView alarmDetailTimeTextView, @NonNull TextView alarmDetailTypeTextView,
      @NonNull TextView alarmDetailUnitTextView) {
    this.rootView = rootView;
    this.alarmDetailBookmarkButton = alarmDetailBookmarkButton;
    this.alarmDetailCoordinateBgView = alarmDetailCoordinateBgView;
    this.alarmDetailCoordinateTextView = alarmDetailCoordinateTextView;
    this.alarmDetailDoseValueTextView = alarmDetailDoseValueTextView;
    this.alarmDetailIconImageView = alarmDetailIconImageView;
    this.alarmDetailMapView = alarmDetailMapView;
    this.alarmDetailPrdNameTextView = alarmDetailPrdNameTextView;
    this.alarmDetailPreviewBgView = alarmDetailPreviewBgView;
    this.alarmDetailReachbackButton = alarmDetailReachbackButton;
    this.alarmDetailStripView = alarmDetailStripView;
    this.alarmDetailTimeTextView = alarmDetailTimeTextView;
    this.alarmDetailTypeTextView = alarmDetailTypeTextView;
    this.alarmDetailUnitTextView = alarmDetailUnitTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root every time, the view that was inflated or handed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentAlarmDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with no parent and no attach, so the root gets
    // no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater make parent-typed LayoutParams without adding
    // the view; any attach is done just below.
    View root = inflater.inflate(R.layout.fragment_alarm_detail, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Runs after the add, so a failed bind leaves the root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a break leaves the failing ID in id for the message
    // below; views after the first missing one are not looked up.
    missingId: {
      id = R.id.alarmDetailBookmarkButton;
      Button alarmDetailBookmarkButton = rootView.findViewById(id);
      if (alarmDetailBookmarkButton == null) {
        break missingId;
      }

      id = R.id.alarmDetailCoordinateBgView;
      View alarmDetailCoordinateBgView = rootView.findViewById(id);
      if (alarmDetailCoordinateBgView == null) {
        break missingId;
      }

      id = R.id.alarmDetailCoordinateTextView;
      TextView alarmDetailCoordinateTextView = rootView.findViewById(id);
      if (alarmDetailCoordinateTextView == null) {
        break missingId;
      }

      id = R.id.alarmDetailDoseValueTextView;
      TextView alarmDetailDoseValueTextView = rootView.findViewById(id);
      if (alarmDetailDoseValueTextView == null) {
        break missingId;
      }

      id = R.id.alarmDetailIconImageView;
      ImageView alarmDetailIconImageView = rootView.findViewById(id);
      if (alarmDetailIconImageView == null) {
        break missingId;
      }

      id = R.id.alarmDetailMapView;
      // The assignment checks the class: a view with this ID that is not a MapView throws
      // ClassCastException rather than breaking out.
      MapView alarmDetailMapView = rootView.findViewById(id);
      if (alarmDetailMapView == null) {
        break missingId;
      }

      id = R.id.alarmDetailPrdNameTextView;
      TextView alarmDetailPrdNameTextView = rootView.findViewById(id);
      if (alarmDetailPrdNameTextView == null) {
        break missingId;
      }

      id = R.id.alarmDetailPreviewBgView;
      View alarmDetailPreviewBgView = rootView.findViewById(id);
      if (alarmDetailPreviewBgView == null) {
        break missingId;
      }

      id = R.id.alarmDetailReachbackButton;
      Button alarmDetailReachbackButton = rootView.findViewById(id);
      if (alarmDetailReachbackButton == null) {
        break missingId;
      }

      id = R.id.alarmDetailStripView;
      View alarmDetailStripView = rootView.findViewById(id);
      if (alarmDetailStripView == null) {
        break missingId;
      }

      id = R.id.alarmDetailTimeTextView;
      TextView alarmDetailTimeTextView = rootView.findViewById(id);
      if (alarmDetailTimeTextView == null) {
        break missingId;
      }

      id = R.id.alarmDetailTypeTextView;
      TextView alarmDetailTypeTextView = rootView.findViewById(id);
      if (alarmDetailTypeTextView == null) {
        break missingId;
      }

      id = R.id.alarmDetailUnitTextView;
      TextView alarmDetailUnitTextView = rootView.findViewById(id);
      if (alarmDetailUnitTextView == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found; the root cast fails if the layout root is
      // not a ConstraintLayout.
      return new FragmentAlarmDetailBinding((ConstraintLayout) rootView, alarmDetailBookmarkButton,
          alarmDetailCoordinateBgView, alarmDetailCoordinateTextView, alarmDetailDoseValueTextView,
          alarmDetailIconImageView, alarmDetailMapView, alarmDetailPrdNameTextView,
          alarmDetailPreviewBgView, alarmDetailReachbackButton, alarmDetailStripView,
          alarmDetailTimeTextView, alarmDetailTypeTextView, alarmDetailUnitTextView);
    }
    // For a layout whose only missing view is alarmDetailMapView, the five lookups before it
    // succeed, id is R.id.alarmDetailMapView and the message ends in id/alarmDetailMapView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
