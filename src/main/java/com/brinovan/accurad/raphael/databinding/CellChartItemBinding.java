/*
 * Holds typed references to the chart cell's views: four views of the custom chart classes, a
 * plain vertical grid line view and two axis text views. Instances come only through bind, either
 * called directly or reached after inflate has built R.layout.cell_chart_item. bind looks up all
 * seven ids under the root in a fixed order and throws NullPointerException naming the first
 * missing one, so a constructed binding has every field set. ChartHighlightedLinesView backs two
 * fields with different ids, so the layout must supply both.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;
import com.brinovan.accurad.raphael.events.ChartCoordinatesView;
import com.brinovan.accurad.raphael.events.ChartHighlightedLinesView;
import com.brinovan.accurad.raphael.events.ChartLineView;

public final class CellChartItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved from R.id.charCellHighlightedLineView, the first id bind checks, so its absence is
   * reported before any other.
   */
  @NonNull
  public final ChartHighlightedLinesView charCellHighlightedLineView;

  @NonNull
  public final ChartCoordinatesView chartCellCoordinatesView;

  @NonNull
  public final ChartLineView chartCellLineView;

  /**
   * Same class as charCellHighlightedLineView but a separate view, found by its own id.
   */
  @NonNull
  public final ChartHighlightedLinesView chartCellSelectionBoxView;

  /**
   * Typed as plain View, so callers need a cast for anything beyond View methods.
   */
  @NonNull
  public final View chartCellVerticalGridLine;

  @NonNull
  public final TextView chartCellXSubtitleTextView;

  @NonNull
  public final TextView chartCellXTitleTextView;

  private CellChartItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChartHighlightedLinesView charCellHighlightedLineView,
      @NonNull ChartCoordinatesView chartCellCoordinatesView,
      @NonNull ChartLineView chartCellLineView,
      @NonNull ChartHighlightedLinesView chartCellSelectionBoxView,
      @NonNull View chartCellVerticalGridLine, @NonNull TextView chartCellXSubtitleTextView,
      @NonNull TextView chartCellXTitleTextView) {
    this.rootView = rootView;
    this.charCellHighlightedLineView = charCellHighlightedLineView;
    this.chartCellCoordinatesView = chartCellCoordinatesView;
    this.chartCellLineView = chartCellLineView;
    this.chartCellSelectionBoxView = chartCellSelectionBoxView;
    this.chartCellVerticalGridLine = chartCellVerticalGridLine;
    this.chartCellXSubtitleTextView = chartCellXSubtitleTextView;
    this.chartCellXTitleTextView = chartCellXTitleTextView;
  }

  /**
   * Returns the root as ConstraintLayout, the type bind cast it to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no LayoutParams are built from the root's layout attributes
   * until a container adds it.
   */
  @NonNull
  public static CellChartItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellChartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params; attaching is left to addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_chart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind comes after addView, a layout missing a view leaves the root attached when the
    // exception is thrown.
    return bind(root);
  }

  @NonNull
  public static CellChartItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Checks follow declaration order; with both the title and subtitle text views missing, the
      // subtitle is checked first and named in the error.
      id = R.id.charCellHighlightedLineView;
      ChartHighlightedLinesView charCellHighlightedLineView = rootView.findViewById(id);
      if (charCellHighlightedLineView == null) {
        break missingId;
      }

      id = R.id.chartCellCoordinatesView;
      ChartCoordinatesView chartCellCoordinatesView = rootView.findViewById(id);
      if (chartCellCoordinatesView == null) {
        break missingId;
      }

      id = R.id.chartCellLineView;
      ChartLineView chartCellLineView = rootView.findViewById(id);
      if (chartCellLineView == null) {
        break missingId;
      }

      id = R.id.chartCellSelectionBoxView;
      ChartHighlightedLinesView chartCellSelectionBoxView = rootView.findViewById(id);
      if (chartCellSelectionBoxView == null) {
        break missingId;
      }

      id = R.id.chartCellVerticalGridLine;
      View chartCellVerticalGridLine = rootView.findViewById(id);
      if (chartCellVerticalGridLine == null) {
        break missingId;
      }

      id = R.id.chartCellXSubtitleTextView;
      TextView chartCellXSubtitleTextView = rootView.findViewById(id);
      if (chartCellXSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.chartCellXTitleTextView;
      TextView chartCellXTitleTextView = rootView.findViewById(id);
      if (chartCellXTitleTextView == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed; a non-ConstraintLayout root raises
      // ClassCastException instead of the missing-view error.
      return new CellChartItemBinding((ConstraintLayout) rootView, charCellHighlightedLineView,
          chartCellCoordinatesView, chartCellLineView, chartCellSelectionBoxView,
          chartCellVerticalGridLine, chartCellXSubtitleTextView, chartCellXTitleTextView);
    }
    // id holds the last attempted lookup, which is the missing one; getResourceName gives its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
