/*
 * Binds the cell_seek_bar_first_style layout, a ConstraintLayout root with a seek bar, a title
 * text view and a value text view. Both inflate overloads inflate without attaching, optionally
 * add the root to a parent, and hand it to bind. bind resolves the three children by ID and
 * returns a binding whose fields are all non-null, or throws if any view is absent.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellSeekBarFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar seekBarFirstStyleSeekBar;

  @NonNull
  public final TextView seekBarFirstStyleTitleTextView;

  @NonNull
  public final TextView seekBarFirstStyleValueTextView;

  private CellSeekBarFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar seekBarFirstStyleSeekBar,
      @NonNull TextView seekBarFirstStyleTitleTextView, @NonNull TextView seekBarFirstStyleValueTextView) {
    this.rootView = rootView;
    this.seekBarFirstStyleSeekBar = seekBarFirstStyleSeekBar;
    this.seekBarFirstStyleTitleTextView = seekBarFirstStyleTitleTextView;
    this.seekBarFirstStyleValueTextView = seekBarFirstStyleValueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The covariant return gives callers the ConstraintLayout type directly.
    return rootView;
  }

  @NonNull
  public static CellSeekBarFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without generated layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSeekBarFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which bind needs to
    // cast. With true it would return the parent. Attaching is done explicitly below.
    View root = inflater.inflate(R.layout.cell_seek_bar_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSeekBarFirstStyleBinding bind(@NonNull View rootView) {
    int id;
    // The seek bar is checked first, then the title, then the value view, and the first null
    // breaks out. For example, if only the value view is missing, id holds
    // seekBarFirstStyleValueTextView, so the exception names that view.
    missingId: {
      id = R.id.seekBarFirstStyleSeekBar;
      SeekBar seekBarFirstStyleSeekBar = rootView.findViewById(id);
      if (seekBarFirstStyleSeekBar == null) {
        break missingId;
      }

      id = R.id.seekBarFirstStyleTitleTextView;
      TextView seekBarFirstStyleTitleTextView = rootView.findViewById(id);
      if (seekBarFirstStyleTitleTextView == null) {
        break missingId;
      }

      id = R.id.seekBarFirstStyleValueTextView;
      TextView seekBarFirstStyleValueTextView = rootView.findViewById(id);
      if (seekBarFirstStyleValueTextView == null) {
        break missingId;
      }

      // Any root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new CellSeekBarFirstStyleBinding((ConstraintLayout) rootView,
          seekBarFirstStyleSeekBar, seekBarFirstStyleTitleTextView, seekBarFirstStyleValueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
