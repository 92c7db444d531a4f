/*
 * Wraps the view tree of the fragment_prd_tab layout, whose root is a NestedScrollView, and
 * exposes six of its child views as final fields so callers avoid repeated lookups. Callers either
 * inflate the layout through one of the two inflate methods or pass an existing tree to bind. Both
 * paths end in bind, which looks up each required child in a fixed order and builds an instance
 * only once all six are found. An instance holds no other state, and each field is set once in the
 * private constructor.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentPrdTabBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. bind casts the passed view to NestedScrollView, so
   * a layout whose root is another type fails there with a ClassCastException rather than a
   * missing-view error.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button activePrdDisconnectButton;

  @NonNull
  public final ProgressBar activePrdDisconnectLoader;

  @NonNull
  public final FrameLayout activePrdDosageContent;

  @NonNull
  public final FrameLayout activePrdInfoContent;

  @NonNull
  public final TextView activePrdSerialNumberTextView;

  @NonNull
  public final FrameLayout activePrdSettingsContent;

  private FragmentPrdTabBinding(@NonNull NestedScrollView rootView,
      @NonNull Button activePrdDisconnectButton, @NonNull ProgressBar activePrdDisconnectLoader,
      @NonNull FrameLayout activePrdDosageContent, @NonNull FrameLayout activePrdInfoContent,
      @NonNull TextView activePrdSerialNumberTextView,
      @NonNull FrameLayout activePrdSettingsContent) {
    this.rootView = rootView;
    this.activePrdDisconnectButton = activePrdDisconnectButton;
    this.activePrdDisconnectLoader = activePrdDisconnectLoader;
    this.activePrdDosageContent = activePrdDosageContent;
    this.activePrdInfoContent = activePrdInfoContent;
    this.activePrdSerialNumberTextView = activePrdSerialNumberTextView;
    this.activePrdSettingsContent = activePrdSettingsContent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrdTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root is attached nowhere and the root's XML
    // layout attributes are not turned into layout parameters. The caller must add getRoot to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrdTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the root's layout attributes can be resolved against it. Passing
    // false stops the inflater from attaching the view, and the addView below does that instead
    // when asked, so attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_prd_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrdTabBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Each step sets id before its lookup and breaks out at the first null, so the code after the
    // block runs only for a missing view, with id naming it. For example, if the button and loader
    // are found but activePrdDosageContent is not, the later three lookups never run and the
    // message names activePrdDosageContent.
    missingId: {
      id = R.id.activePrdDisconnectButton;
      Button activePrdDisconnectButton = rootView.findViewById(id);
      if (activePrdDisconnectButton == null) {
        break missingId;
      }

      id = R.id.activePrdDisconnectLoader;
      ProgressBar activePrdDisconnectLoader = rootView.findViewById(id);
      if (activePrdDisconnectLoader == null) {
        break missingId;
      }

      id = R.id.activePrdDosageContent;
      FrameLayout activePrdDosageContent = rootView.findViewById(id);
      if (activePrdDosageContent == null) {
        break missingId;
      }

      id = R.id.activePrdInfoContent;
      FrameLayout activePrdInfoContent = rootView.findViewById(id);
      if (activePrdInfoContent == null) {
        break missingId;
      }

      id = R.id.activePrdSerialNumberTextView;
      TextView activePrdSerialNumberTextView = rootView.findViewById(id);
      if (activePrdSerialNumberTextView == null) {
        break missingId;
      }

      id = R.id.activePrdSettingsContent;
      FrameLayout activePrdSettingsContent = rootView.findViewById(id);
      if (activePrdSettingsContent == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new FragmentPrdTabBinding((NestedScrollView) rootView, activePrdDisconnectButton,
          activePrdDisconnectLoader, activePrdDosageContent, activePrdInfoContent,
          activePrdSerialNumberTextView, activePrdSettingsContent);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
