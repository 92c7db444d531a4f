/*
 * Gives typed, non-null access to the views of the alarm list cell layout. A caller gets an
 * instance from either inflate overload or by calling bind on a view it already holds. Both
 * inflate overloads inflate R.layout.cell_alarm_list, optionally add the result to a parent, and
 * hand the root to bind. bind resolves all thirteen child views by id under that root and
 * constructs the binding only after every lookup has succeeded, so a built instance never holds a
 * null field. No other state is kept: the fields are final references set once in the private
 * constructor.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

/**
 * The child-view fields are public so callers can set text, images and listeners on them directly;
 * only the root is private and reached through getRoot.
 */
public final class CellAlarmListBinding implements ViewBinding {
  /**
   * This is the same view object passed to bind, cast to ConstraintLayout; it is the cell's outer
   * container, not one of the looked-up children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alarmListCellBookmarkButton;

  @NonNull
  public final ImageView alarmListCellIconImageView;

  @NonNull
  public final ConstraintLayout alarmListCellLeftSubview;

  @NonNull
  public final ImageView alarmListCellLeftSubviewBackgroundView;

  @NonNull
  public final Button alarmListCellReachbackButton;

  @NonNull
  public final CardView alarmListCellRightSubview;

  @NonNull
  public final ConstraintLayout alarmListCellRightSubviewContentView;

  @NonNull
  public final TextView alarmListCellTimeTextView;

  /**
   * Declared as plain View, so anything beyond View methods needs a cast by the caller.
   */
  @NonNull
  public final View alarmListCellTopStringView;

  @NonNull
  public final TextView alarmListCellTypeTextView;

  @NonNull
  public final TextView alarmListCellUnitTextView;

  @NonNull
  public final TextView alarmListCellValueTextView;

  /**
   * Found under the bare id guideline; the layout must still contain a view with this id, or bind
   * fails even though a Guideline draws nothing.
   */
  @NonNull
  public final Guideline guideline;

  private CellAlarmListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button alarmListCellBookmarkButton, @NonNull ImageView alarmListCellIconImageView,
      @NonNull ConstraintLayout alarmListCellLeftSubview,
      @NonNull ImageView alarmListCellLeftSubviewBackgroundView,
      @NonNull Button alarmListCellReachbackButton, @NonNull CardView alarmListCellRightSubview,
      @NonNull ConstraintLayout alarmListCellRightSubviewContentView,
      @NonNull TextView alarmListCellTimeTextView, @NonNull View alarmListCellTopStringView,
      @NonNull TextView alarmListCellTypeTextView, @NonNull TextView alarmListCellUnitTextView,
      @NonNull TextView alarmListCellValueTextView, @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.alarmListCellBookmarkButton = alarmListCellBookmarkButton;
    this.alarmListCellIconImageView = alarmListCellIconImageView;
    this.alarmListCellLeftSubview = alarmListCellLeftSubview;
    this.alarmListCellLeftSubviewBackgroundView = alarmListCellLeftSubviewBackgroundView;
    this.alarmListCellReachbackButton = alarmListCellReachbackButton;
    this.alarmListCellRightSubview = alarmListCellRightSubview;
    this.alarmListCellRightSubviewContentView = alarmListCellRightSubviewContentView;
    this.alarmListCellTimeTextView = alarmListCellTimeTextView;
    this.alarmListCellTopStringView = alarmListCellTopStringView;
    this.alarmListCellTypeTextView = alarmListCellTypeTextView;
    this.alarmListCellUnitTextView = alarmListCellUnitTextView;
    this.alarmListCellValueTextView = alarmListCellValueTextView;
    this.guideline = guideline;
  }

  /**
   * Narrows the View return type of ViewBinding to ConstraintLayout; this is the view to place in
   * a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater builds no LayoutParams from the root's layout attributes
   * until some container adds the view.
   */
  @NonNull
  public static CellAlarmListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws NullPointerException.
   */
  @NonNull
  public static CellAlarmListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes the inflater return the layout's own root rather than parent;
    // parent only supplies layout params, and the addView call below does any attaching.
    View root = inflater.inflate(R.layout.cell_alarm_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the addView, so if a required view is missing, the root stays added to
    // parent when bind throws.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds these ids, not only one from inflate, because
   * findViewById searches rootView and its descendants. It throws NullPointerException for a
   * missing id and ClassCastException if rootView is not a ConstraintLayout.
   */
  @NonNull
  public static CellAlarmListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The fixed lookup order decides which id is reported when several are missing: if both the
      // icon image view and the time text view are absent, the message names the icon view's id,
      // because it is checked first.
      id = R.id.alarmListCellBookmarkButton;
      Button alarmListCellBookmarkButton = rootView.findViewById(id);
      if (alarmListCellBookmarkButton == null) {
        break missingId;
      }

      id = R.id.alarmListCellIconImageView;
      ImageView alarmListCellIconImageView = rootView.findViewById(id);
      if (alarmListCellIconImageView == null) {
        break missingId;
      }

      id = R.id.alarmListCellLeftSubview;
      ConstraintLayout alarmListCellLeftSubview = rootView.findViewById(id);
      if (alarmListCellLeftSubview == null) {
        break missingId;
      }

      id = R.id.alarmListCellLeftSubviewBackgroundView;
      ImageView alarmListCellLeftSubviewBackgroundView = rootView.findViewById(id);
      if (alarmListCellLeftSubviewBackgroundView == null) {
        break missingId;
      }

      id = R.id.alarmListCellReachbackButton;
      Button alarmListCellReachbackButton = rootView.findViewById(id);
      if (alarmListCellReachbackButton == null) {
        break missingId;
      }

      id = R.id.alarmListCellRightSubview;
      CardView alarmListCellRightSubview = rootView.findViewById(id);
      if (alarmListCellRightSubview == null) {
        break missingId;
      }

      id = R.id.alarmListCellRightSubviewContentView;
      ConstraintLayout alarmListCellRightSubviewContentView = rootView.findViewById(id);
      if (alarmListCellRightSubviewContentView == null) {
        break missingId;
      }

      id = R.id.alarmListCellTimeTextView;
      TextView alarmListCellTimeTextView = rootView.findViewById(id);
      if (alarmListCellTimeTextView == null) {
        break missingId;
      }

      id = R.id.alarmListCellTopStringView;
      View alarmListCellTopStringView = rootView.findViewById(id);
      if (alarmListCellTopStringView == null) {
        break missingId;
      }

      id = R.id.alarmListCellTypeTextView;
      TextView alarmListCellTypeTextView = rootView.findViewById(id);
      if (alarmListCellTypeTextView == null) {
        break missingId;
      }

      id = R.id.alarmListCellUnitTextView;
      TextView alarmListCellUnitTextView = rootView.findViewById(id);
      if (alarmListCellUnitTextView == null) {
        break missingId;
      }

      id = R.id.alarmListCellValueTextView;
      TextView alarmListCellValueTextView = rootView.findViewById(id);
      if (alarmListCellValueTextView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      // The cast happens only after all thirteen lookups pass, so a wrong root type is reported
      // only when no view is missing.
      return new CellAlarmListBinding((ConstraintLayout) rootView, alarmListCellBookmarkButton,
          alarmListCellIconImageView, alarmListCellLeftSubview,
          alarmListCellLeftSubviewBackgroundView, alarmListCellReachbackButton,
          alarmListCellRightSubview, alarmListCellRightSubviewContentView, alarmListCellTimeTextView,
          alarmListCellTopStringView, alarmListCellTypeTextView, alarmListCellUnitTextView,
          alarmListCellValueTextView, guideline);
    }
    // id still holds the value from the failed lookup; getResourceName turns it into a
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
