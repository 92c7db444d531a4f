/*
 * Binds the fragment_reachback_sharing layout, rooted in a ConstraintLayout, to typed fields for
 * its containers, loading indicator, send button and header. One field is not a view: the header
 * is held as a ViewHeaderFirstStyleBinding built from the header's root view. inflate creates the
 * tree and hands it to bind. bind checks the required ids one after another and constructs the
 * object only after every lookup succeeds, so an instance never has a null field.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentReachbackSharingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rachSharingIndexTitlesContainer;

  /**
   * Holds a nested binding instead of a raw view, so callers reach the header's children through
   * this object's fields.
   */
  @NonNull
  public final ViewHeaderFirstStyleBinding reachbackSharingHeaderView;

  @NonNull
  public final FrameLayout reachbackSharingIndexesFragmentContainer;

  @NonNull
  public final ProgressBar reachbackSharingLoadingView;

  @NonNull
  public final FrameLayout reachbackSharingSelectorFragmentContainer;

  @NonNull
  public final Button reachbackSharingSendButton;

  private FragmentReachbackSharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rachSharingIndexTitlesContainer,
      @NonNull ViewHeaderFirstStyleBinding reachbackSharingHeaderView,
      @NonNull FrameLayout reachbackSharingIndexesFragmentContainer,
      @NonNull ProgressBar reachbackSharingLoadingView,
      @NonNull FrameLayout reachbackSharingSelectorFragmentContainer,
      @NonNull Button reachbackSharingSendButton) {
    this.rootView = rootView;
    this.rachSharingIndexTitlesContainer = rachSharingIndexTitlesContainer;
    this.reachbackSharingHeaderView = reachbackSharingHeaderView;
    this.reachbackSharingIndexesFragmentContainer = reachbackSharingIndexesFragmentContainer;
    this.reachbackSharingLoadingView = reachbackSharingLoadingView;
    this.reachbackSharingSelectorFragmentContainer = reachbackSharingSelectorFragmentContainer;
    this.reachbackSharingSendButton = reachbackSharingSendButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReachbackSharingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching gives a detached root, which the caller must place in a
    // hierarchy through getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReachbackSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater never attaches the view itself; attaching happens through
    // addView only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_reachback_sharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReachbackSharingBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // The first null lookup breaks out with id still holding that view's id. For example, a
    // missing send button reaches the throw with id equal to R.id.reachbackSharingSendButton,
    // after all earlier views were found.
    missingId: {
      id = R.id.rachSharingIndexTitlesContainer;
      ConstraintLayout rachSharingIndexTitlesContainer = rootView.findViewById(id);
      if (rachSharingIndexTitlesContainer == null) {
        break missingId;
      }

      id = R.id.reachbackSharingHeaderView;
      // Looked up as a plain View because only its presence is checked here; its own children are
      // resolved by the nested bind call below.
      View reachbackSharingHeaderView = rootView.findViewById(id);
      if (reachbackSharingHeaderView == null) {
        break missingId;
      }
      // Runs only after the header view was found. Anything this call throws propagates directly
      // and does not pass through the missingId report.
      ViewHeaderFirstStyleBinding binding_reachbackSharingHeaderView = ViewHeaderFirstStyleBinding.bind(reachbackSharingHeaderView);

      id = R.id.reachbackSharingIndexesFragmentContainer;
      FrameLayout reachbackSharingIndexesFragmentContainer = rootView.findViewById(id);
      if (reachbackSharingIndexesFragmentContainer == null) {
        break missingId;
      }

      id = R.id.reachbackSharingLoadingView;
      ProgressBar reachbackSharingLoadingView = rootView.findViewById(id);
      if (reachbackSharingLoadingView == null) {
        break missingId;
      }

      id = R.id.reachbackSharingSelectorFragmentContainer;
      FrameLayout reachbackSharingSelectorFragmentContainer = rootView.findViewById(id);
      if (reachbackSharingSelectorFragmentContainer == null) {
        break missingId;
      }

      id = R.id.reachbackSharingSendButton;
      Button reachbackSharingSendButton = rootView.findViewById(id);
      if (reachbackSharingSendButton == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout.
      return new FragmentReachbackSharingBinding((ConstraintLayout) rootView,
          rachSharingIndexTitlesContainer, binding_reachbackSharingHeaderView,
          reachbackSharingIndexesFragmentContainer, reachbackSharingLoadingView,
          reachbackSharingSelectorFragmentContainer, reachbackSharingSendButton);
    }
    // Converts the failing id into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
