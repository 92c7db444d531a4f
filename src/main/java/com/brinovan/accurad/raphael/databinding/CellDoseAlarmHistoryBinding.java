/*
 * Wraps the dose alarm history cell layout in final typed fields: its card and content container,
 * an icon, a type text, three label-and-value text pairs for dose, duration and start, and a
 * guideline. inflate builds the view from R.layout.cell_dose_alarm_history, optionally adds it to
 * parent itself, and passes it to bind. bind looks up the eleven ids under the root one by one and
 * builds the binding only once all are found. Otherwise it throws NullPointerException naming the
 * first missing id. Nothing is cached or changed after construction.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellDoseAlarmHistoryBinding implements ViewBinding {
  /**
   * Set to the view given to bind after a ConstraintLayout cast, and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by its own id anywhere under the root; bind does not check that it sits inside
   * alarmHistoryDoseCellCardView.
   */
  @NonNull
  public final ConstraintLayout alarmHistoryDoseCellCardContentView;

  @NonNull
  public final CardView alarmHistoryDoseCellCardView;

  /**
   * Each label field pairs with a value field such as alarmHistoryDoseCellDoseTextView; they are
   * distinct views with distinct ids, and both are required.
   */
  @NonNull
  public final TextView alarmHistoryDoseCellDoseLabelTextView;

  @NonNull
  public final TextView alarmHistoryDoseCellDoseTextView;

  @NonNull
  public final TextView alarmHistoryDoseCellDurationLabelTextView;

  @NonNull
  public final TextView alarmHistoryDoseCellDurationTextView;

  @NonNull
  public final ImageView alarmHistoryDoseCellIconImageView;

  @NonNull
  public final TextView alarmHistoryDoseCellStartLabelTextView;

  @NonNull
  public final TextView alarmHistoryDoseCellStartTextView;

  @NonNull
  public final TextView alarmHistoryDoseCellTypeTextView;

  /**
   * Requires the id guideline2, which is distinct from the bare guideline id that
   * CellAlarmListBinding looks up; bind fails if this layout lacks it.
   */
  @NonNull
  public final Guideline guideline2;

  private CellDoseAlarmHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alarmHistoryDoseCellCardContentView,
      @NonNull CardView alarmHistoryDoseCellCardView,
      @NonNull TextView alarmHistoryDoseCellDoseLabelTextView,
      @NonNull TextView alarmHistoryDoseCellDoseTextView,
      @NonNull TextView alarmHistoryDoseCellDurationLabelTextView,
      @NonNull TextView alarmHistoryDoseCellDurationTextView,
      @NonNull ImageView alarmHistoryDoseCellIconImageView,
      @NonNull TextView alarmHistoryDoseCellStartLabelTextView,
      @NonNull TextView alarmHistoryDoseCellStartTextView,
      @NonNull TextView alarmHistoryDoseCellTypeTextView, @NonNull Guideline guideline2) {
    this.rootView = rootView;
    this.alarmHistoryDoseCellCardContentView = alarmHistoryDoseCellCardContentView;
    this.alarmHistoryDoseCellCardView = alarmHistoryDoseCellCardView;
    this.alarmHistoryDoseCellDoseLabelTextView = alarmHistoryDoseCellDoseLabelTextView;
    this.alarmHistoryDoseCellDoseTextView = alarmHistoryDoseCellDoseTextView;
    this.alarmHistoryDoseCellDurationLabelTextView = alarmHistoryDoseCellDurationLabelTextView;
    this.alarmHistoryDoseCellDurationTextView = alarmHistoryDoseCellDurationTextView;
    this.alarmHistoryDoseCellIconImageView = alarmHistoryDoseCellIconImageView;
    this.alarmHistoryDoseCellStartLabelTextView = alarmHistoryDoseCellStartLabelTextView;
    this.alarmHistoryDoseCellStartTextView = alarmHistoryDoseCellStartTextView;
    this.alarmHistoryDoseCellTypeTextView = alarmHistoryDoseCellTypeTextView;
    this.guideline2 = guideline2;
  }

  /**
   * Returns the root with its ConstraintLayout type, avoiding a cast by callers.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with no parent and no attachment, so the root gets no layout params
   * from a container.
   */
  @NonNull
  public static CellDoseAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent makes parent.addView throw NullPointerException.
   */
  @NonNull
  public static CellDoseAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the cell's root itself; parent only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.cell_dose_alarm_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, the root is still attached to parent whenever attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any view whose subtree contains the eleven ids, since findViewById searches
   * descendants of rootView. It throws NullPointerException for a missing view and
   * ClassCastException for a non-ConstraintLayout root.
   */
  @NonNull
  public static CellDoseAlarmHistoryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Labels are checked before their values: with both the dose label and the dose text
      // missing, the error names alarmHistoryDoseCellDoseLabelTextView.
      id = R.id.alarmHistoryDoseCellCardContentView;
      ConstraintLayout alarmHistoryDoseCellCardContentView = rootView.findViewById(id);
      if (alarmHistoryDoseCellCardContentView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellCardView;
      CardView alarmHistoryDoseCellCardView = rootView.findViewById(id);
      if (alarmHistoryDoseCellCardView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellDoseLabelTextView;
      TextView alarmHistoryDoseCellDoseLabelTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellDoseLabelTextView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellDoseTextView;
      TextView alarmHistoryDoseCellDoseTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellDoseTextView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellDurationLabelTextView;
      TextView alarmHistoryDoseCellDurationLabelTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellDurationLabelTextView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellDurationTextView;
      TextView alarmHistoryDoseCellDurationTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellDurationTextView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellIconImageView;
      ImageView alarmHistoryDoseCellIconImageView = rootView.findViewById(id);
      if (alarmHistoryDoseCellIconImageView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellStartLabelTextView;
      TextView alarmHistoryDoseCellStartLabelTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellStartLabelTextView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellStartTextView;
      TextView alarmHistoryDoseCellStartTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellStartTextView == null) {
        break missingId;
      }

      id = R.id.alarmHistoryDoseCellTypeTextView;
      TextView alarmHistoryDoseCellTypeTextView = rootView.findViewById(id);
      if (alarmHistoryDoseCellTypeTextView == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = rootView.findViewById(id);
      if (guideline2 == null) {
        break missingId;
      }

      // The cast runs only after all eleven lookups pass, so a wrong root type surfaces only when
      // no view is missing.
      return new CellDoseAlarmHistoryBinding((ConstraintLayout) rootView,
          alarmHistoryDoseCellCardContentView, alarmHistoryDoseCellCardView,
          alarmHistoryDoseCellDoseLabelTextView, alarmHistoryDoseCellDoseTextView,
          alarmHistoryDoseCellDurationLabelTextView, alarmHistoryDoseCellDurationTextView,
          alarmHistoryDoseCellIconImageView, alarmHistoryDoseCellStartLabelTextView,
          alarmHistoryDoseCellStartTextView, alarmHistoryDoseCellTypeTextView, guideline2);
    }
    // id still holds the failed lookup's value; getResourceName renders it as package:type/entry
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
