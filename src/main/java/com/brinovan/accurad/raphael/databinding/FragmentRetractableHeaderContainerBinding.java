/*
 * Binds the fragment_retractable_header_container layout, a ConstraintLayout root holding two
 * FrameLayout slots, one for header content and one for body content. inflate builds the tree and
 * always finishes in bind. bind finds both slots and throws for the first one that is absent, so a
 * returned instance always has both slots set.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentRetractableHeaderContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout retractableHeaderContainerBodyContent;

  @NonNull
  public final FrameLayout retractableHeaderContainerHeaderContent;

  private FragmentRetractableHeaderContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout retractableHeaderContainerBodyContent,
      @NonNull FrameLayout retractableHeaderContainerHeaderContent) {
    this.rootView = rootView;
    this.retractableHeaderContainerBodyContent = retractableHeaderContainerBodyContent;
    this.retractableHeaderContainerHeaderContent = retractableHeaderContainerHeaderContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRetractableHeaderContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller adds getRoot to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRetractableHeaderContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters here; the attach step is done separately
    // below, so a true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.fragment_retractable_header_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRetractableHeaderContainerBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // The body slot is checked before the header slot, so if both are absent the message names the
    // body slot.
    missingId: {
      id = R.id.retractableHeaderContainerBodyContent;
      FrameLayout retractableHeaderContainerBodyContent = rootView.findViewById(id);
      if (retractableHeaderContainerBodyContent == null) {
        break missingId;
      }

      id = R.id.retractableHeaderContainerHeaderContent;
      FrameLayout retractableHeaderContainerHeaderContent = rootView.findViewById(id);
      if (retractableHeaderContainerHeaderContent == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new FragmentRetractableHeaderContainerBinding((ConstraintLayout) rootView,
          retractableHeaderContainerBodyContent, retractableHeaderContainerHeaderContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
