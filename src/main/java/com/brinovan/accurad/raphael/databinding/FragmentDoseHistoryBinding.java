/*
 * Wraps the fragment_dose_history layout and exposes its root ConstraintLayout plus nineteen child
 * views. The children are nested ConstraintLayouts, a CardView, an ImageView, many TextViews, a
 * Guideline, a LineChart from the MPAndroidChart library, a plain View and a ProgressBar.
 * Instances are made only through bind, called directly or via the inflate overloads. bind
 * searches for every id in a fixed order and throws on the first one absent. Because the check is
 * all-or-nothing, holding an instance means each public field refers to a view in the same tree.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;
import com.brinovan.accurad.raphael.R;

public final class FragmentDoseHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout distinct from the root; it has its own id and is looked up like any other
   * child.
   */
  @NonNull
  public final ConstraintLayout doseHistoryCardContentView;

  @NonNull
  public final CardView doseHistoryCardView;

  @NonNull
  public final ImageView doseHistoryCaretView;

  @NonNull
  public final TextView doseHistoryDateLabelTextView;

  @NonNull
  public final TextView doseHistoryDateValueTextView;

  @NonNull
  public final TextView doseHistoryDoseLabelTextView;

  @NonNull
  public final TextView doseHistoryDoseValueTextView;

  @NonNull
  public final TextView doseHistoryDurationLabelTextView;

  @NonNull
  public final TextView doseHistoryDurationValueTextView;

  /**
   * A ConstraintLayout Guideline that other views can be constrained against. It is still required
   * here, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline doseHistoryGuideline1;

  @NonNull
  public final TextView doseHistoryHeaderTitleTextView;

  /**
   * A second nested ConstraintLayout, typed so the layout must declare that class, or a subclass
   * of it, at this id.
   */
  @NonNull
  public final ConstraintLayout doseHistoryIntervalSelectorView;

  @NonNull
  public final TextView doseHistoryIntervalTextView;

  /**
   * LineChart comes from the MPAndroidChart library rather than the platform, so the layout must
   * declare that chart class at this id for the typed lookup to succeed.
   */
  @NonNull
  public final LineChart doseHistoryLineChart;

  /**
   * Typed as plain View, so any view class placed at this id in the layout satisfies the lookup.
   */
  @NonNull
  public final View doseHistoryLineChartBackgroundView;

  /**
   * A platform ProgressBar that bind requires like every other child.
   */
  @NonNull
  public final ProgressBar doseHistoryLoadingView;

  @NonNull
  public final TextView doseHistoryMaxDoseRateLabelTextView;

  @NonNull
  public final TextView doseHistoryMaxDoseRateValueTextView;

  @NonNull
  public final TextView doseHistoryProgressTextView;

  /**
   * Parameter order matches the argument order in bind. Many parameters share the TextView type,
   * so swapping two would still compile but would wire views to the wrong fields.
   */
  private FragmentDoseHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout doseHistoryCardContentView, @NonNull CardView doseHistoryCardView,
      @NonNull ImageView doseHistoryCaretView, @NonNull TextView doseHistoryDateLabelTextView,
      @NonNull TextView doseHistoryDateValueTextView,
      @NonNull TextView doseHistoryDoseLabelTextView,
      @NonNull TextView doseHistoryDoseValueTextView,
      @NonNull TextView doseHistoryDurationLabelTextView,
      @NonNull TextView doseHistoryDurationValueTextView,
      @NonNull Guideline doseHistoryGuideline1, @NonNull TextView doseHistoryHeaderTitleTextView,
      @NonNull ConstraintLayout doseHistoryIntervalSelectorView,
      @NonNull TextView doseHistoryIntervalTextView, @NonNull LineChart doseHistoryLineChart,
      @NonNull View doseHistoryLineChartBackgroundView, @NonNull ProgressBar doseHistoryLoadingView,
      @NonNull TextView doseHistoryMaxDoseRateLabelTextView,
      @NonNull TextView doseHistoryMaxDoseRateValueTextView,
      @NonNull TextView doseHistoryProgressTextView) {
    this.rootView = rootView;
    this.doseHistoryCardContentView = doseHistoryCardContentView;
    this.doseHistoryCardView = doseHistoryCardView;
    this.doseHistoryCaretView = doseHistoryCaretView;
    this.doseHistoryDateLabelTextView = doseHistoryDateLabelTextView;
    this.doseHistoryDateValueTextView = doseHistoryDateValueTextView;
    this.doseHistoryDoseLabelTextView = doseHistoryDoseLabelTextView;
    this.doseHistoryDoseValueTextView = doseHistoryDoseValueTextView;
    this.doseHistoryDurationLabelTextView = doseHistoryDurationLabelTextView;
    this.doseHistoryDurationValueTextView = doseHistoryDurationValueTextView;
    this.doseHistoryGuideline1 = doseHistoryGuideline1;
    this.doseHistoryHeaderTitleTextView = doseHistoryHeaderTitleTextView;
    this.doseHistoryIntervalSelectorView = doseHistoryIntervalSelectorView;
    this.doseHistoryIntervalTextView = doseHistoryIntervalTextView;
    this.doseHistoryLineChart = doseHistoryLineChart;
    this.doseHistoryLineChartBackgroundView = doseHistoryLineChartBackgroundView;
    this.doseHistoryLoadingView = doseHistoryLoadingView;
    this.doseHistoryMaxDoseRateLabelTextView = doseHistoryMaxDoseRateLabelTextView;
    this.doseHistoryMaxDoseRateValueTextView = doseHistoryMaxDoseRateValueTextView;
    this.doseHistoryProgressTextView = doseHistoryProgressTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDoseHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent; the caller decides where to add getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDoseHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout params for the root. The explicit addView below does
    // the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dose_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDoseHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the same order as the fields are declared, and each sets id before searching,
    // so a break reports the first missing view. For example, if both doseHistoryLineChart and
    // doseHistoryLoadingView are absent, the message names doseHistoryLineChart and the thirteen
    // views found before it are discarded.
    missingId: {
      id = R.id.doseHistoryCardContentView;
      // Assigning the result of findViewById to a typed local casts it. A view of another class at
      // this id therefore raises ClassCastException here, not the missing-view error.
      ConstraintLayout doseHistoryCardContentView = rootView.findViewById(id);
      if (doseHistoryCardContentView == null) {
        break missingId;
      }

      id = R.id.doseHistoryCardView;
      CardView doseHistoryCardView = rootView.findViewById(id);
      if (doseHistoryCardView == null) {
        break missingId;
      }

      id = R.id.doseHistoryCaretView;
      ImageView doseHistoryCaretView = rootView.findViewById(id);
      if (doseHistoryCaretView == null) {
        break missingId;
      }

      id = R.id.doseHistoryDateLabelTextView;
      TextView doseHistoryDateLabelTextView = rootView.findViewById(id);
      if (doseHistoryDateLabelTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryDateValueTextView;
      TextView doseHistoryDateValueTextView = rootView.findViewById(id);
      if (doseHistoryDateValueTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryDoseLabelTextView;
      TextView doseHistoryDoseLabelTextView = rootView.findViewById(id);
      if (doseHistoryDoseLabelTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryDoseValueTextView;
      TextView doseHistoryDoseValueTextView = rootView.findViewById(id);
      if (doseHistoryDoseValueTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryDurationLabelTextView;
      TextView doseHistoryDurationLabelTextView = rootView.findViewById(id);
      if (doseHistoryDurationLabelTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryDurationValueTextView;
      TextView doseHistoryDurationValueTextView = rootView.findViewById(id);
      if (doseHistoryDurationValueTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryGuideline1;
      Guideline doseHistoryGuideline1 = rootView.findViewById(id);
      if (doseHistoryGuideline1 == null) {
        break missingId;
      }

      id = R.id.doseHistoryHeaderTitleTextView;
      TextView doseHistoryHeaderTitleTextView = rootView.findViewById(id);
      if (doseHistoryHeaderTitleTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryIntervalSelectorView;
      ConstraintLayout doseHistoryIntervalSelectorView = rootView.findViewById(id);
      if (doseHistoryIntervalSelectorView == null) {
        break missingId;
      }

      id = R.id.doseHistoryIntervalTextView;
      TextView doseHistoryIntervalTextView = rootView.findViewById(id);
      if (doseHistoryIntervalTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryLineChart;
      // The chart is found like any other child; a missing chart id breaks out with id set to
      // doseHistoryLineChart.
      LineChart doseHistoryLineChart = rootView.findViewById(id);
      if (doseHistoryLineChart == null) {
        break missingId;
      }

      id = R.id.doseHistoryLineChartBackgroundView;
      View doseHistoryLineChartBackgroundView = rootView.findViewById(id);
      if (doseHistoryLineChartBackgroundView == null) {
        break missingId;
      }

      id = R.id.doseHistoryLoadingView;
      ProgressBar doseHistoryLoadingView = rootView.findViewById(id);
      if (doseHistoryLoadingView == null) {
        break missingId;
      }

      id = R.id.doseHistoryMaxDoseRateLabelTextView;
      TextView doseHistoryMaxDoseRateLabelTextView = rootView.findViewById(id);
      if (doseHistoryMaxDoseRateLabelTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryMaxDoseRateValueTextView;
      TextView doseHistoryMaxDoseRateValueTextView = rootView.findViewById(id);
      if (doseHistoryMaxDoseRateValueTextView == null) {
        break missingId;
      }

      id = R.id.doseHistoryProgressTextView;
      TextView doseHistoryProgressTextView = rootView.findViewById(id);
      if (doseHistoryProgressTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all nineteen lookups succeed, so a wrong
      // root type is detected last.
      return new FragmentDoseHistoryBinding((ConstraintLayout) rootView,
          doseHistoryCardContentView, doseHistoryCardView, doseHistoryCaretView,
          doseHistoryDateLabelTextView, doseHistoryDateValueTextView, doseHistoryDoseLabelTextView,
          doseHistoryDoseValueTextView, doseHistoryDurationLabelTextView,
          doseHistoryDurationValueTextView, doseHistoryGuideline1, doseHistoryHeaderTitleTextView,
          doseHistoryIntervalSelectorView, doseHistoryIntervalTextView, doseHistoryLineChart,
          doseHistoryLineChartBackgroundView, doseHistoryLoadingView,
          doseHistoryMaxDoseRateLabelTextView, doseHistoryMaxDoseRateValueTextView,
          doseHistoryProgressTextView);
    }
    // Reached only by a break; getResourceName turns the stored id into a readable name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
