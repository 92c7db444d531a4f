/*
 * Binds the fragment_share_history layout, a ConstraintLayout root holding one RecyclerView. Both
 * inflate methods finish in bind, which finds the list by id or throws a NullPointerException that
 * names the missing id.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentShareHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView shareHistoryRecyclerView;

  private FragmentShareHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView shareHistoryRecyclerView) {
    this.rootView = rootView;
    this.shareHistoryRecyclerView = shareHistoryRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below is the only attach step, and it dereferences parent, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_share_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareHistoryBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // With a single required view, the break always reports the list's id.
    missingId: {
      id = R.id.shareHistoryRecyclerView;
      RecyclerView shareHistoryRecyclerView = rootView.findViewById(id);
      if (shareHistoryRecyclerView == null) {
        break missingId;
      }

      return new FragmentShareHistoryBinding((ConstraintLayout) rootView, shareHistoryRecyclerView);
    }
    // getResourceName gives the id's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
