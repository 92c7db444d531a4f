/*
 * Maps the cell_alarm_history layout onto seventeen typed fields. The layout has a
 * ConstraintLayout root holding a card with a content layout, an icon, a type text view, and text
 * views named for start, duration, dose and the minimum, mean and maximum dose rate, plus a
 * guideline. bind is the only path to an instance. It resolves all seventeen ids in the same order
 * as the fields and never builds a partial binding. Adding or renaming a view in the layout
 * therefore means adding a field, a constructor parameter and a lookup step here, in matching
 * order.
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

public final class CellAlarmHistoryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Taken from a findViewById lookup rather than from the root, although both are
     * ConstraintLayouts. Code that needs the outer layout should use getRoot().
     */
    @NonNull
    public final ConstraintLayout alarmHistoryCellCardContentView;

    @NonNull
    public final CardView alarmHistoryCellCardView;

    /**
     * Each measurement has a separate label view and value view, and both are required, so a
     * layout that drops only a label still makes bind fail.
     */
    @NonNull
    public final TextView alarmHistoryCellDoseLabelTextView;

    @NonNull
    public final TextView alarmHistoryCellDoseTextView;

    @NonNull
    public final TextView alarmHistoryCellDurationLabelTextView;

    @NonNull
    public final TextView alarmHistoryCellDurationTextView;

    @NonNull
    public final ImageView alarmHistoryCellIconImageView;

    @NonNull
    public final TextView alarmHistoryCellMaxDoseRateLabelTextView;

    @NonNull
    public final TextView alarmHistoryCellMaxDoseRateTextView;

    @NonNull
    public final TextView alarmHistoryCellMeanDoseRateLabelTextView;

    @NonNull
    public final TextView alarmHistoryCellMeanDoseRateTextView;

    @NonNull
    public final TextView alarmHistoryCellMinDoseRateLabelTextView;

    @NonNull
    public final TextView alarmHistoryCellMinDoseRateTextView;

    @NonNull
    public final TextView alarmHistoryCellStartLabelTextView;

    @NonNull
    public final TextView alarmHistoryCellStartTextView;

    @NonNull
    public final TextView alarmHistoryCellTypeTextView;

    /**
     * A Guideline is a ConstraintLayout positioning helper that draws nothing, yet it is still a
     * required lookup: removing it from the layout makes bind throw.
     */
    @NonNull
    public final Guideline guideline2;

    /**
     * Fifteen of the seventeen views are TextViews, so argument order in bind is the only thing
     * that ties each TextView to its field. Swapping two arguments would compile but show a value
     * in the wrong place.
     */
    private CellAlarmHistoryBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout alarmHistoryCellCardContentView,
            @NonNull CardView alarmHistoryCellCardView,
            @NonNull TextView alarmHistoryCellDoseLabelTextView,
            @NonNull TextView alarmHistoryCellDoseTextView,
            @NonNull TextView alarmHistoryCellDurationLabelTextView,
            @NonNull TextView alarmHistoryCellDurationTextView,
            @NonNull ImageView alarmHistoryCellIconImageView,
            @NonNull TextView alarmHistoryCellMaxDoseRateLabelTextView,
            @NonNull TextView alarmHistoryCellMaxDoseRateTextView,
            @NonNull TextView alarmHistoryCellMeanDoseRateLabelTextView,
            @NonNull TextView alarmHistoryCellMeanDoseRateTextView,
            @NonNull TextView alarmHistoryCellMinDoseRateLabelTextView,
            @NonNull TextView alarmHistoryCellMinDoseRateTextView,
            @NonNull TextView alarmHistoryCellStartLabelTextView,
            @NonNull TextView alarmHistoryCellStartTextView,
            @NonNull TextView alarmHistoryCellTypeTextView, @NonNull Guideline guideline2) {
        this.rootView = rootView;
        this.alarmHistoryCellCardContentView = alarmHistoryCellCardContentView;
        this.alarmHistoryCellCardView = alarmHistoryCellCardView;
        this.alarmHistoryCellDoseLabelTextView = alarmHistoryCellDoseLabelTextView;
        this.alarmHistoryCellDoseTextView = alarmHistoryCellDoseTextView;
        this.alarmHistoryCellDurationLabelTextView = alarmHistoryCellDurationLabelTextView;
        this.alarmHistoryCellDurationTextView = alarmHistoryCellDurationTextView;
        this.alarmHistoryCellIconImageView = alarmHistoryCellIconImageView;
        this.alarmHistoryCellMaxDoseRateLabelTextView = alarmHistoryCellMaxDoseRateLabelTextView;
        this.alarmHistoryCellMaxDoseRateTextView = alarmHistoryCellMaxDoseRateTextView;
        this.alarmHistoryCellMeanDoseRateLabelTextView = alarmHistoryCellMeanDoseRateLabelTextView;
        this.alarmHistoryCellMeanDoseRateTextView = alarmHistoryCellMeanDoseRateTextView;
        this.alarmHistoryCellMinDoseRateLabelTextView = alarmHistoryCellMinDoseRateLabelTextView;
        this.alarmHistoryCellMinDoseRateTextView = alarmHistoryCellMinDoseRateTextView;
        this.alarmHistoryCellStartLabelTextView = alarmHistoryCellStartLabelTextView;
        this.alarmHistoryCellStartTextView = alarmHistoryCellStartTextView;
        this.alarmHistoryCellTypeTextView = alarmHistoryCellTypeTextView;
        this.guideline2 = guideline2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CellAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is supplied, so the root is neither attached nor given layout params derived
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CellAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but attach set to false gives the root layout params suited to
        // parent without adding it. The addView below then attaches it only on request, and parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.cell_alarm_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CellAlarmHistoryBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its id.
        int id;
        missingId: {
            // findViewById searches rootView and all its descendants. On a null result, break
            // leaves the labelled block immediately, so id still holds this lookup's value for the
            // error message.
            id = R.id.alarmHistoryCellCardContentView;
            ConstraintLayout alarmHistoryCellCardContentView = rootView.findViewById(id);
            if (alarmHistoryCellCardContentView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellCardView;
            CardView alarmHistoryCellCardView = rootView.findViewById(id);
            if (alarmHistoryCellCardView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellDoseLabelTextView;
            TextView alarmHistoryCellDoseLabelTextView = rootView.findViewById(id);
            if (alarmHistoryCellDoseLabelTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellDoseTextView;
            TextView alarmHistoryCellDoseTextView = rootView.findViewById(id);
            if (alarmHistoryCellDoseTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellDurationLabelTextView;
            TextView alarmHistoryCellDurationLabelTextView = rootView.findViewById(id);
            if (alarmHistoryCellDurationLabelTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellDurationTextView;
            TextView alarmHistoryCellDurationTextView = rootView.findViewById(id);
            if (alarmHistoryCellDurationTextView == null) {
                break missingId;
            }

            // The only ImageView lookup sits between the duration and dose-rate text views. The
            // order of the steps affects nothing except which id is reported when several views
            // are missing.
            id = R.id.alarmHistoryCellIconImageView;
            ImageView alarmHistoryCellIconImageView = rootView.findViewById(id);
            if (alarmHistoryCellIconImageView == null) {
                break missingId;
            }

            // Label and value lookups alternate. For example, if only the max dose rate value view
            // is missing, the label lookup just above succeeds and the message names
            // alarmHistoryCellMaxDoseRateTextView.
            id = R.id.alarmHistoryCellMaxDoseRateLabelTextView;
            TextView alarmHistoryCellMaxDoseRateLabelTextView = rootView.findViewById(id);
            if (alarmHistoryCellMaxDoseRateLabelTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellMaxDoseRateTextView;
            TextView alarmHistoryCellMaxDoseRateTextView = rootView.findViewById(id);
            if (alarmHistoryCellMaxDoseRateTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellMeanDoseRateLabelTextView;
            TextView alarmHistoryCellMeanDoseRateLabelTextView = rootView.findViewById(id);
            if (alarmHistoryCellMeanDoseRateLabelTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellMeanDoseRateTextView;
            TextView alarmHistoryCellMeanDoseRateTextView = rootView.findViewById(id);
            if (alarmHistoryCellMeanDoseRateTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellMinDoseRateLabelTextView;
            TextView alarmHistoryCellMinDoseRateLabelTextView = rootView.findViewById(id);
            if (alarmHistoryCellMinDoseRateLabelTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellMinDoseRateTextView;
            TextView alarmHistoryCellMinDoseRateTextView = rootView.findViewById(id);
            if (alarmHistoryCellMinDoseRateTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellStartLabelTextView;
            TextView alarmHistoryCellStartLabelTextView = rootView.findViewById(id);
            if (alarmHistoryCellStartLabelTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellStartTextView;
            TextView alarmHistoryCellStartTextView = rootView.findViewById(id);
            if (alarmHistoryCellStartTextView == null) {
                break missingId;
            }

            id = R.id.alarmHistoryCellTypeTextView;
            TextView alarmHistoryCellTypeTextView = rootView.findViewById(id);
            if (alarmHistoryCellTypeTextView == null) {
                break missingId;
            }

            // Last lookup. If a layout lacks only guideline2, the sixteen earlier steps all
            // succeed and the message names guideline2.
            id = R.id.guideline2;
            Guideline guideline2 = rootView.findViewById(id);
            if (guideline2 == null) {
                break missingId;
            }

            // Reached only after every lookup succeeds. rootView must be a ConstraintLayout,
            // otherwise this cast throws ClassCastException rather than the NullPointerException
            // below.
            return new CellAlarmHistoryBinding((ConstraintLayout) rootView,
                    alarmHistoryCellCardContentView, alarmHistoryCellCardView,
                    alarmHistoryCellDoseLabelTextView, alarmHistoryCellDoseTextView,
                    alarmHistoryCellDurationLabelTextView, alarmHistoryCellDurationTextView,
                    alarmHistoryCellIconImageView, alarmHistoryCellMaxDoseRateLabelTextView,
                    alarmHistoryCellMaxDoseRateTextView, alarmHistoryCellMeanDoseRateLabelTextView,
                    alarmHistoryCellMeanDoseRateTextView, alarmHistoryCellMinDoseRateLabelTextView,
                    alarmHistoryCellMinDoseRateTextView, alarmHistoryCellStartLabelTextView,
                    alarmHistoryCellStartTextView, alarmHistoryCellTypeTextView, guideline2);
        }
        // getResourceName converts the failed id into the package:id/name form, so a missing card
        // view yields the fixed prefix followed by a name ending in id/alarmHistoryCellCardView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
