/*
 * Binds the fragment_splash layout, a ConstraintLayout root holding three ImageViews for the
 * background, logo and device image. Both inflate methods end in bind, which finds the three
 * images in order and throws a NullPointerException naming the first one that is absent.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashBackgroundView;

  @NonNull
  public final ImageView splashLogoImageView;

  @NonNull
  public final ImageView splashPrdImageView;

  private FragmentSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splashBackgroundView, @NonNull ImageView splashLogoImageView,
      @NonNull ImageView splashPrdImageView) {
    this.rootView = rootView;
    this.splashBackgroundView = splashBackgroundView;
    this.splashLogoImageView = splashLogoImageView;
    this.splashPrdImageView = splashPrdImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is attached to nothing until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through addView below, so a true flag with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Lookups run background, logo, device image. If only the logo is missing, id holds
    // R.id.splashLogoImageView when the block is left, and the device image is never looked up.
    missingId: {
      id = R.id.splashBackgroundView;
      ImageView splashBackgroundView = rootView.findViewById(id);
      if (splashBackgroundView == null) {
        break missingId;
      }

      id = R.id.splashLogoImageView;
      ImageView splashLogoImageView = rootView.findViewById(id);
      if (splashLogoImageView == null) {
        break missingId;
      }

      id = R.id.splashPrdImageView;
      ImageView splashPrdImageView = rootView.findViewById(id);
      if (splashPrdImageView == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout.
      return new FragmentSplashBinding((ConstraintLayout) rootView, splashBackgroundView,
          splashLogoImageView, splashPrdImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
