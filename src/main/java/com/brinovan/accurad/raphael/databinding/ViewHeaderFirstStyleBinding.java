/*
 * Binds the view_header_first_style layout: a strip view plus an included title-and-button block,
 * under a ConstraintLayout root. bind first finds the strip, then finds the included block's root
 * and passes it to ViewTitleAndButtonBinding.bind. The header's holder therefore carries a nested
 * holder instead of a plain view. A failure inside that nested bind surfaces as its own exception
 * naming the nested child, not this layout's id.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class ViewHeaderFirstStyleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View firstStyleHeaderStripView;

  /**
   * Nested holder for the included block; its getRoot is the view found under the
   * firstStyleHeaderTitleAndButtonView id.
   */
  @NonNull
  public final ViewTitleAndButtonBinding firstStyleHeaderTitleAndButtonView;

  private ViewHeaderFirstStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull View firstStyleHeaderStripView,
      @NonNull ViewTitleAndButtonBinding firstStyleHeaderTitleAndButtonView) {
    this.rootView = rootView;
    this.firstStyleHeaderStripView = firstStyleHeaderStripView;
    this.firstStyleHeaderTitleAndButtonView = firstStyleHeaderTitleAndButtonView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHeaderFirstStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHeaderFirstStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent but attached only by addView, which needs parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_header_first_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHeaderFirstStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.firstStyleHeaderStripView;
      View firstStyleHeaderStripView = rootView.findViewById(id);
      if (firstStyleHeaderStripView == null) {
        break missingId;
      }

      id = R.id.firstStyleHeaderTitleAndButtonView;
      View firstStyleHeaderTitleAndButtonView = rootView.findViewById(id);
      if (firstStyleHeaderTitleAndButtonView == null) {
        break missingId;
      }
      // The found view must itself be a ConstraintLayout containing the title and button ids, or
      // the nested bind throws.
      ViewTitleAndButtonBinding binding_firstStyleHeaderTitleAndButtonView = ViewTitleAndButtonBinding
          .bind(firstStyleHeaderTitleAndButtonView);

      return new ViewHeaderFirstStyleBinding((ConstraintLayout) rootView,
          firstStyleHeaderStripView, binding_firstStyleHeaderTitleAndButtonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
