/*
 * Binds the fragment_pin_requester layout: ten digit Buttons, a backspace ImageButton, four
 * pass-mask Buttons, pinRequesterDummyButton, title and error TextViews, a ProgressBar and two
 * inner ConstraintLayouts. The inflate overloads produce a root and hand it to bind, which
 * resolves all twenty-one ids in one fixed order and only then calls the private constructor. The
 * first id that cannot be found aborts binding with an exception naming it, so a returned instance
 * always has every field set. Fields are public and final, so callers read the views directly but
 * cannot reassign them.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentPinRequesterBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton pinRequesterBackspaceButton;

  /**
   * Digit buttons follow the text order of their ids, so Button10 comes right after Button1; the
   * constructor and bind keep that same order.
   */
  @NonNull
  public final Button pinRequesterButton1;

  @NonNull
  public final Button pinRequesterButton10;

  @NonNull
  public final Button pinRequesterButton2;

  @NonNull
  public final Button pinRequesterButton3;

  @NonNull
  public final Button pinRequesterButton4;

  @NonNull
  public final Button pinRequesterButton5;

  @NonNull
  public final Button pinRequesterButton6;

  @NonNull
  public final Button pinRequesterButton7;

  @NonNull
  public final Button pinRequesterButton8;

  @NonNull
  public final Button pinRequesterButton9;

  @NonNull
  public final ConstraintLayout pinRequesterButtonContainer;

  @NonNull
  public final Button pinRequesterDummyButton;

  @NonNull
  public final TextView pinRequesterErrorTextView;

  @NonNull
  public final ProgressBar pinRequesterLoadingView;

  /**
   * Both containers are typed ConstraintLayout; changing either in the layout to another ViewGroup
   * type must be mirrored here and in bind, or the typed lookup throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout pinRequesterMaskContainer;

  /**
   * Numbered 1 to 4 in separate fields; code that walks them must name each one, as there is no
   * array or list of them.
   */
  @NonNull
  public final Button pinRequesterPassMaskButton1;

  @NonNull
  public final Button pinRequesterPassMaskButton2;

  @NonNull
  public final Button pinRequesterPassMaskButton3;

  @NonNull
  public final Button pinRequesterPassMaskButton4;

  @NonNull
  public final TextView pinRequesterTitleTextView;

  /**
   * Twenty-one views arrive by position and fifteen of them are Buttons, so swapping two Button
   * arguments still compiles; parameter order must stay matched with the call at the end of bind.
   */
  private FragmentPinRequesterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton pinRequesterBackspaceButton, @NonNull Button pinRequesterButton1,
      @NonNull Button pinRequesterButton10, @NonNull Button pinRequesterButton2,
      @NonNull Button pinRequesterButton3, @NonNull Button pinRequesterButton4,
      @NonNull Button pinRequesterButton5, @NonNull Button pinRequesterButton6,
      @NonNull Button pinRequesterButton7, @NonNull Button pinRequesterButton8,
      @NonNull Button pinRequesterButton9, @NonNull ConstraintLayout pinRequesterButtonContainer,
      @NonNull Button pinRequesterDummyButton, @NonNull TextView pinRequesterErrorTextView,
      @NonNull ProgressBar pinRequesterLoadingView,
      @NonNull ConstraintLayout pinRequesterMaskContainer,
      @NonNull Button pinRequesterPassMaskButton1, @NonNull Button pinRequesterPassMaskButton2,
      @NonNull Button pinRequesterPassMaskButton3, @NonNull Button pinRequesterPassMaskButton4,
      @NonNull TextView pinRequesterTitleTextView) {
    this.rootView = rootView;
    this.pinRequesterBackspaceButton = pinRequesterBackspaceButton;
    this.pinRequesterButton1 = pinRequesterButton1;
    this.pinRequesterButton10 = pinRequesterButton10;
    this.pinRequesterButton2 = pinRequesterButton2;
    this.pinRequesterButton3 = pinRequesterButton3;
    this.pinRequesterButton4 = pinRequesterButton4;
    this.pinRequesterButton5 = pinRequesterButton5;
    this.pinRequesterButton6 = pinRequesterButton6;
    this.pinRequesterButton7 = pinRequesterButton7;
    this.pinRequesterButton8 = pinRequesterButton8;
    this.pinRequesterButton9 = pinRequesterButton9;
    this.pinRequesterButtonContainer = pinRequesterButtonContainer;
    this.pinRequesterDummyButton = pinRequesterDummyButton;
    this.pinRequesterErrorTextView = pinRequesterErrorTextView;
    this.pinRequesterLoadingView = pinRequesterLoadingView;
    this.pinRequesterMaskContainer = pinRequesterMaskContainer;
    this.pinRequesterPassMaskButton1 = pinRequesterPassMaskButton1;
    this.pinRequesterPassMaskButton2 = pinRequesterPassMaskButton2;
    this.pinRequesterPassMaskButton3 = pinRequesterPassMaskButton3;
    this.pinRequesterPassMaskButton4 = pinRequesterPassMaskButton4;
    this.pinRequesterTitleTextView = pinRequesterTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinRequesterBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root: with a null parent the XML layout_ attributes on the root are not
    // turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinRequesterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root, which is what bind
    // needs; the parent, when given, only lends LayoutParams.
    View root = inflater.inflate(R.layout.fragment_pin_requester, parent, false);
    // True requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinRequesterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The first failed lookup in this sequence decides the reported id; later views are not
      // checked once one is missing.
      id = R.id.pinRequesterBackspaceButton;
      // findViewById is generic, so the ImageButton cast happens at this assignment: a view with
      // this id but another class throws ClassCastException here, not the exception at the end.
      ImageButton pinRequesterBackspaceButton = rootView.findViewById(id);
      if (pinRequesterBackspaceButton == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton1;
      Button pinRequesterButton1 = rootView.findViewById(id);
      if (pinRequesterButton1 == null) {
        break missingId;
      }

      // Looked up second among the digits, matching the field order; if Button10 and Button2 are
      // both missing, Button10 is the one reported.
      id = R.id.pinRequesterButton10;
      Button pinRequesterButton10 = rootView.findViewById(id);
      if (pinRequesterButton10 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton2;
      Button pinRequesterButton2 = rootView.findViewById(id);
      if (pinRequesterButton2 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton3;
      Button pinRequesterButton3 = rootView.findViewById(id);
      if (pinRequesterButton3 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton4;
      Button pinRequesterButton4 = rootView.findViewById(id);
      if (pinRequesterButton4 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton5;
      Button pinRequesterButton5 = rootView.findViewById(id);
      if (pinRequesterButton5 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton6;
      Button pinRequesterButton6 = rootView.findViewById(id);
      if (pinRequesterButton6 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton7;
      Button pinRequesterButton7 = rootView.findViewById(id);
      if (pinRequesterButton7 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton8;
      Button pinRequesterButton8 = rootView.findViewById(id);
      if (pinRequesterButton8 == null) {
        break missingId;
      }

      id = R.id.pinRequesterButton9;
      Button pinRequesterButton9 = rootView.findViewById(id);
      if (pinRequesterButton9 == null) {
        break missingId;
      }

      // findViewById searches the root and all its descendants, so views are found at any depth
      // without walking through the containers first.
      id = R.id.pinRequesterButtonContainer;
      ConstraintLayout pinRequesterButtonContainer = rootView.findViewById(id);
      if (pinRequesterButtonContainer == null) {
        break missingId;
      }

      id = R.id.pinRequesterDummyButton;
      Button pinRequesterDummyButton = rootView.findViewById(id);
      if (pinRequesterDummyButton == null) {
        break missingId;
      }

      id = R.id.pinRequesterErrorTextView;
      TextView pinRequesterErrorTextView = rootView.findViewById(id);
      if (pinRequesterErrorTextView == null) {
        break missingId;
      }

      id = R.id.pinRequesterLoadingView;
      ProgressBar pinRequesterLoadingView = rootView.findViewById(id);
      if (pinRequesterLoadingView == null) {
        break missingId;
      }

      id = R.id.pinRequesterMaskContainer;
      ConstraintLayout pinRequesterMaskContainer = rootView.findViewById(id);
      if (pinRequesterMaskContainer == null) {
        break missingId;
      }

      // From here the four pass-mask Buttons run in numeric order, so with several missing the
      // lowest-numbered one is reported.
      id = R.id.pinRequesterPassMaskButton1;
      Button pinRequesterPassMaskButton1 = rootView.findViewById(id);
      if (pinRequesterPassMaskButton1 == null) {
        break missingId;
      }

      id = R.id.pinRequesterPassMaskButton2;
      Button pinRequesterPassMaskButton2 = rootView.findViewById(id);
      if (pinRequesterPassMaskButton2 == null) {
        break missingId;
      }

      id = R.id.pinRequesterPassMaskButton3;
      Button pinRequesterPassMaskButton3 = rootView.findViewById(id);
      if (pinRequesterPassMaskButton3 == null) {
        break missingId;
      }

      id = R.id.pinRequesterPassMaskButton4;
      Button pinRequesterPassMaskButton4 = rootView.findViewById(id);
      if (pinRequesterPassMaskButton4 == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all twenty-one views were found.
      id = R.id.pinRequesterTitleTextView;
      TextView pinRequesterTitleTextView = rootView.findViewById(id);
      if (pinRequesterTitleTextView == null) {
        break missingId;
      }

      // Arguments must line up with the constructor's parameter order; the root is cast to
      // ConstraintLayout, so a root of any other type throws ClassCastException here after all
      // lookups passed.
      return new FragmentPinRequesterBinding((ConstraintLayout) rootView,
          pinRequesterBackspaceButton, pinRequesterButton1, pinRequesterButton10,
          pinRequesterButton2, pinRequesterButton3, pinRequesterButton4, pinRequesterButton5,
          pinRequesterButton6, pinRequesterButton7, pinRequesterButton8, pinRequesterButton9,
          pinRequesterButtonContainer, pinRequesterDummyButton, pinRequesterErrorTextView,
          pinRequesterLoadingView, pinRequesterMaskContainer, pinRequesterPassMaskButton1,
          pinRequesterPassMaskButton2, pinRequesterPassMaskButton3, pinRequesterPassMaskButton4,
          pinRequesterTitleTextView);
    }
    // Reached only via break; id is the value from the failing step, and getResourceName turns it
    // into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing NullPointerException rather than returning null means callers never receive a
    // partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
