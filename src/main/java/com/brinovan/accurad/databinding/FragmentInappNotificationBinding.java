/*
 * Binds the fragment_inapp_notification layout, exposing its ConstraintLayout root plus a title, a
 * content text, a link text and an icon as fields. inflate builds the view detached, attaches it
 * only on request, and passes it to bind. bind checks the four child views in a fixed order and
 * stops at the first one that is missing, throwing with that view's resource name. The background
 * field is the root itself and is not looked up.
 */
package com.brinovan.accurad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.R;

public final class FragmentInappNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout inAppNotificationBg;

  @NonNull
  public final TextView inAppNotificationContent;

  @NonNull
  public final ImageView inAppNotificationIcon;

  @NonNull
  public final TextView inAppNotificationLinkText;

  @NonNull
  public final TextView inAppNotificationTitle;

  private FragmentInappNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout inAppNotificationBg,
      @NonNull TextView inAppNotificationContent, @NonNull ImageView inAppNotificationIcon,
      @NonNull TextView inAppNotificationLinkText, @NonNull TextView inAppNotificationTitle) {
    this.rootView = rootView;
    this.inAppNotificationBg = inAppNotificationBg;
    this.inAppNotificationContent = inAppNotificationContent;
    this.inAppNotificationIcon = inAppNotificationIcon;
    this.inAppNotificationLinkText = inAppNotificationLinkText;
    this.inAppNotificationTitle = inAppNotificationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInappNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInappNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by the addView below rather than by the inflater, so a true flag
    // with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_inapp_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInappNotificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The background is the root view, so this binding holds the same ConstraintLayout twice, as
      // rootView and as inAppNotificationBg, and that entry cannot be missing.
      ConstraintLayout inAppNotificationBg = (ConstraintLayout) rootView;

      // Children are checked in the order content, icon, link text, title; with several missing,
      // the error names the earliest.
      id = R.id.inAppNotificationContent;
      TextView inAppNotificationContent = rootView.findViewById(id);
      if (inAppNotificationContent == null) {
        break missingId;
      }

      id = R.id.inAppNotificationIcon;
      // Must resolve to an ImageView; the other three children are TextViews.
      ImageView inAppNotificationIcon = rootView.findViewById(id);
      if (inAppNotificationIcon == null) {
        break missingId;
      }

      id = R.id.inAppNotificationLinkText;
      TextView inAppNotificationLinkText = rootView.findViewById(id);
      if (inAppNotificationLinkText == null) {
        break missingId;
      }

      id = R.id.inAppNotificationTitle;
      TextView inAppNotificationTitle = rootView.findViewById(id);
      if (inAppNotificationTitle == null) {
        break missingId;
      }

      // Every lookup succeeded here, so all fields passed to the private constructor are non-null.
      return new FragmentInappNotificationBinding((ConstraintLayout) rootView, inAppNotificationBg,
          inAppNotificationContent, inAppNotificationIcon, inAppNotificationLinkText,
          inAppNotificationTitle);
    }
    // id was set just before the lookup that failed, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
