/*
 * Binds the views of the share-history cell layout to typed fields, so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree from
 * R.layout.cell_share_history and passes its root to bind. bind finds the eight views by ID, casts
 * the root to ConstraintLayout and hands everything to the private constructor. A binding can
 * therefore only be had through bind, directly or through inflate, and it holds nothing but the
 * view references it was built with.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellShareHistoryBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ConstraintLayout rather
   * than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView shareHistoryCellCameraIcon;

  @NonNull
  public final ImageView shareHistoryCellCaretIcon;

  @NonNull
  public final TextView shareHistoryCellDateTextView;

  @NonNull
  public final LinearLayout shareHistoryCellIconsContainer;

  @NonNull
  public final ImageView shareHistoryCellNotesIcon;

  @NonNull
  public final ImageView shareHistoryCellPlaneIcon;

  @NonNull
  public final TextView shareHistoryCellRecipientTextView;

  /**
   * Typed only as View, so a view of any class with this ID satisfies bind.
   */
  @NonNull
  public final View shareHistoryCellStripView;

  /**
   * Private, so every instance comes from bind after all eight lookups have succeeded; the
   * constructor stores the references without checking them again.
   */
  private CellShareHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView shareHistoryCellCameraIcon, @NonNull ImageView shareHistoryCellCaretIcon,
      @NonNull TextView shareHistoryCellDateTextView,
      @NonNull LinearLayout shareHistoryCellIconsContainer,
      @NonNull ImageView shareHistoryCellNotesIcon, @NonNull ImageView shareHistoryCellPlaneIcon,
      @NonNull TextView shareHistoryCellRecipientTextView, @NonNull View shareHistoryCellStripView) {
    this.rootView = rootView;
    this.shareHistoryCellCameraIcon = shareHistoryCellCameraIcon;
    this.shareHistoryCellCaretIcon = shareHistoryCellCaretIcon;
    this.shareHistoryCellDateTextView = shareHistoryCellDateTextView;
    this.shareHistoryCellIconsContainer = shareHistoryCellIconsContainer;
    this.shareHistoryCellNotesIcon = shareHistoryCellNotesIcon;
    this.shareHistoryCellPlaneIcon = shareHistoryCellPlaneIcon;
    this.shareHistoryCellRecipientTextView = shareHistoryCellRecipientTextView;
    this.shareHistoryCellStripView = shareHistoryCellStripView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellShareHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container; the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellShareHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it. Attaching is
    // left to the next step, so attachToParent true needs a non-null parent, because addView is
    // then called on it.
    View root = inflater.inflate(R.layout.cell_share_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout that lacks a view fails the same way as a direct
    // bind call.
    return bind(root);
  }

  @NonNull
  public static CellShareHistoryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.shareHistoryCellCameraIcon;
      // findViewById matches the root itself as well as its descendants. On assignment the result
      // is cast to the declared type, so a view of another class with this ID throws
      // ClassCastException rather than the missing-view error.
      ImageView shareHistoryCellCameraIcon = rootView.findViewById(id);
      if (shareHistoryCellCameraIcon == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellCaretIcon;
      ImageView shareHistoryCellCaretIcon = rootView.findViewById(id);
      if (shareHistoryCellCaretIcon == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellDateTextView;
      TextView shareHistoryCellDateTextView = rootView.findViewById(id);
      if (shareHistoryCellDateTextView == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellIconsContainer;
      LinearLayout shareHistoryCellIconsContainer = rootView.findViewById(id);
      if (shareHistoryCellIconsContainer == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellNotesIcon;
      ImageView shareHistoryCellNotesIcon = rootView.findViewById(id);
      if (shareHistoryCellNotesIcon == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellPlaneIcon;
      ImageView shareHistoryCellPlaneIcon = rootView.findViewById(id);
      if (shareHistoryCellPlaneIcon == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellRecipientTextView;
      TextView shareHistoryCellRecipientTextView = rootView.findViewById(id);
      if (shareHistoryCellRecipientTextView == null) {
        break missingId;
      }

      id = R.id.shareHistoryCellStripView;
      View shareHistoryCellStripView = rootView.findViewById(id);
      if (shareHistoryCellStripView == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null. The cast requires the root to be a
      // ConstraintLayout, so a root of any other class throws ClassCastException here.
      return new CellShareHistoryBinding((ConstraintLayout) rootView, shareHistoryCellCameraIcon,
          shareHistoryCellCaretIcon, shareHistoryCellDateTextView, shareHistoryCellIconsContainer,
          shareHistoryCellNotesIcon, shareHistoryCellPlaneIcon, shareHistoryCellRecipientTextView,
          shareHistoryCellStripView);
    }
    // id still holds the last ID assigned before the break. If the camera icon is found but the
    // caret icon is not, the message names the caret icon's resource in package:type/entry form,
    // ending in id/shareHistoryCellCaretIcon.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that want to handle a missing view must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
