/*
 * Binds the view_title_and_button layout, a ConstraintLayout holding an action button and a title
 * text view. It is inflated on its own through inflate, or bound onto an existing tree with bind,
 * which is how ViewHeaderFirstStyleBinding wraps its included block.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class ViewTitleAndButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button titleAndButtonActionButton;

  @NonNull
  public final TextView titleAndButtonTitleTextView;

  private ViewTitleAndButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button titleAndButtonActionButton, @NonNull TextView titleAndButtonTitleTextView) {
    this.rootView = rootView;
    this.titleAndButtonActionButton = titleAndButtonActionButton;
    this.titleAndButtonTitleTextView = titleAndButtonTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleAndButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment: the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTitleAndButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent lets the root use that container's layout params while it stays
    // detached until addView, which needs parent set when attachToParent is true.
    View root = inflater.inflate(R.layout.view_title_and_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTitleAndButtonBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so the error below can name whichever of the two views came
    // back null; the button is checked first.
    missingId: {
      id = R.id.titleAndButtonActionButton;
      Button titleAndButtonActionButton = (Button) rootView.findViewById(id);
      if (titleAndButtonActionButton == null) {
        break missingId;
      }

      id = R.id.titleAndButtonTitleTextView;
      TextView titleAndButtonTitleTextView = (TextView) rootView.findViewById(id);
      if (titleAndButtonTitleTextView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; when bound from ViewHeaderFirstStyleBinding, it is
      // the included view found there.
      return new ViewTitleAndButtonBinding((ConstraintLayout) rootView, titleAndButtonActionButton,
          titleAndButtonTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
