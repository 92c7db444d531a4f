/*
 * Wraps the fragment_active_prd_dosage layout. Its ConstraintLayout root holds a content layout,
 * title, date, value and memory-title text views, and two history sections, one for alarms and one
 * for doses, each made of a caret image, a content layout and a title. inflate builds the tree
 * from the layout resource and passes its root to bind. bind looks up all eleven children by ID,
 * stops at the first missing one, and otherwise stores them in final fields that callers use to
 * reach the views directly.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentActivePrdDosageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout found by ID, a different view from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout activePrdDosageContent;

  @NonNull
  public final TextView activePrdDosageDate;

  @NonNull
  public final TextView activePrdDosagePrdMemoryTitleTextView;

  @NonNull
  public final TextView activePrdDosageTitle;

  @NonNull
  public final TextView activePrdDosageValue;

  /**
   * Each history section is reached through three separate fields, caret, content layout and
   * title, with no object grouping them. Code that changes a section has to use the matching
   * fields for that section.
   */
  @NonNull
  public final ImageView activePrdDosageViewAlarmHistoryCaretView;

  @NonNull
  public final ConstraintLayout activePrdDosageViewAlarmHistoryContent;

  @NonNull
  public final TextView activePrdDosageViewAlarmHistoryTitleTextView;

  @NonNull
  public final ImageView activePrdDosageViewDoseHistoryCaretView;

  @NonNull
  public final ConstraintLayout activePrdDosageViewDoseHistoryContent;

  @NonNull
  public final TextView activePrdDosageViewDoseHistoryTitleTextView;

  private FragmentActivePrdDosageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activePrdDosageContent, @NonNull TextView activePrdDosageDate,
      @NonNull TextView activePrdDosagePrdMemoryTitleTextView,
      @NonNull TextView activePrdDosageTitle, @NonNull TextView activePrdDosageValue,
      @NonNull ImageView activePrdDosageViewAlarmHistoryCaretView,
      @NonNull ConstraintLayout activePrdDosageViewAlarmHistoryContent,
      @NonNull TextView activePrdDosageViewAlarmHistoryTitleTextView,
      @NonNull ImageView activePrdDosageViewDoseHistoryCaretView,
      @NonNull ConstraintLayout activePrdDosageViewDoseHistoryContent,
      @NonNull TextView activePrdDosageViewDoseHistoryTitleTextView) {
    this.rootView = rootView;
    this.activePrdDosageContent = activePrdDosageContent;
    this.activePrdDosageDate = activePrdDosageDate;
    this.activePrdDosagePrdMemoryTitleTextView = activePrdDosagePrdMemoryTitleTextView;
    this.activePrdDosageTitle = activePrdDosageTitle;
    this.activePrdDosageValue = activePrdDosageValue;
    this.activePrdDosageViewAlarmHistoryCaretView = activePrdDosageViewAlarmHistoryCaretView;
    this.activePrdDosageViewAlarmHistoryContent = activePrdDosageViewAlarmHistoryContent;
    this.activePrdDosageViewAlarmHistoryTitleTextView = activePrdDosageViewAlarmHistoryTitleTextView;
    this.activePrdDosageViewDoseHistoryCaretView = activePrdDosageViewDoseHistoryCaretView;
    this.activePrdDosageViewDoseHistoryContent = activePrdDosageViewDoseHistoryContent;
    this.activePrdDosageViewDoseHistoryTitleTextView = activePrdDosageViewDoseHistoryTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivePrdDosageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller decides later where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivePrdDosageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater uses parent only to build layout params and returns the
    // layout's root, which is what bind expects.
    View root = inflater.inflate(R.layout.fragment_active_prd_dosage, parent, false);
    // Attaching needs a non-null parent; a null one fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivePrdDosageBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // Suppose the alarm history caret, the sixth lookup, is missing. The first five views have
    // already been found, the remaining five are never searched, and the exception names the
    // caret's ID.
    missingId: {
      id = R.id.activePrdDosageContent;
      // findViewById is generic, so assigning its result casts it to ConstraintLayout. A view with
      // this ID of another type fails with a ClassCastException at this assignment.
      ConstraintLayout activePrdDosageContent = rootView.findViewById(id);
      if (activePrdDosageContent == null) {
        break missingId;
      }

      id = R.id.activePrdDosageDate;
      TextView activePrdDosageDate = rootView.findViewById(id);
      if (activePrdDosageDate == null) {
        break missingId;
      }

      id = R.id.activePrdDosagePrdMemoryTitleTextView;
      TextView activePrdDosagePrdMemoryTitleTextView = rootView.findViewById(id);
      if (activePrdDosagePrdMemoryTitleTextView == null) {
        break missingId;
      }

      id = R.id.activePrdDosageTitle;
      TextView activePrdDosageTitle = rootView.findViewById(id);
      if (activePrdDosageTitle == null) {
        break missingId;
      }

      id = R.id.activePrdDosageValue;
      TextView activePrdDosageValue = rootView.findViewById(id);
      if (activePrdDosageValue == null) {
        break missingId;
      }

      id = R.id.activePrdDosageViewAlarmHistoryCaretView;
      ImageView activePrdDosageViewAlarmHistoryCaretView = rootView.findViewById(id);
      if (activePrdDosageViewAlarmHistoryCaretView == null) {
        break missingId;
      }

      id = R.id.activePrdDosageViewAlarmHistoryContent;
      ConstraintLayout activePrdDosageViewAlarmHistoryContent = rootView.findViewById(id);
      if (activePrdDosageViewAlarmHistoryContent == null) {
        break missingId;
      }

      id = R.id.activePrdDosageViewAlarmHistoryTitleTextView;
      TextView activePrdDosageViewAlarmHistoryTitleTextView = rootView.findViewById(id);
      if (activePrdDosageViewAlarmHistoryTitleTextView == null) {
        break missingId;
      }

      id = R.id.activePrdDosageViewDoseHistoryCaretView;
      ImageView activePrdDosageViewDoseHistoryCaretView = rootView.findViewById(id);
      if (activePrdDosageViewDoseHistoryCaretView == null) {
        break missingId;
      }

      id = R.id.activePrdDosageViewDoseHistoryContent;
      ConstraintLayout activePrdDosageViewDoseHistoryContent = rootView.findViewById(id);
      if (activePrdDosageViewDoseHistoryContent == null) {
        break missingId;
      }

      id = R.id.activePrdDosageViewDoseHistoryTitleTextView;
      TextView activePrdDosageViewDoseHistoryTitleTextView = rootView.findViewById(id);
      if (activePrdDosageViewDoseHistoryTitleTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast. The argument order must match the
      // constructor's parameters: several neighbours share the type TextView, ImageView or
      // ConstraintLayout, so a swap would still compile and bind the wrong views to fields.
      return new FragmentActivePrdDosageBinding((ConstraintLayout) rootView,
          activePrdDosageContent, activePrdDosageDate, activePrdDosagePrdMemoryTitleTextView,
          activePrdDosageTitle, activePrdDosageValue, activePrdDosageViewAlarmHistoryCaretView,
          activePrdDosageViewAlarmHistoryContent, activePrdDosageViewAlarmHistoryTitleTextView,
          activePrdDosageViewDoseHistoryCaretView, activePrdDosageViewDoseHistoryContent,
          activePrdDosageViewDoseHistoryTitleTextView);
    }
    // Reached only through a break, so id names the first view not found. getResourceName gives
    // its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
