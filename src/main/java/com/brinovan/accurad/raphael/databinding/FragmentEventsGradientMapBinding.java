/*
 * Binds a map screen layout: a location reset ImageButton, seventeen level TextViews, a levels
 * ConstraintLayout and a status TextView, all under a root ConstraintLayout. inflate creates the
 * tree from R.layout.fragment_events_gradient_map and passes it to bind. bind resolves each of the
 * twenty required ids in a fixed order and throws on the first one missing. The private
 * constructor stores the found references once in final fields, which callers then read directly
 * off the binding.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class FragmentEventsGradientMapBinding implements ViewBinding {
  /**
   * Returned as-is by getRoot; it is the view handed to bind, and the cast in bind guarantees its
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton eventsGradientMapCurrentLocationResetButton;

  /**
   * Each of the seventeen level views is its own field, one per id, and nothing here groups them.
   * Code that picks a level by number has to map that number to the matching field itself.
   */
  @NonNull
  public final TextView eventsGradientMapLevel10TextView;

  @NonNull
  public final TextView eventsGradientMapLevel11TextView;

  @NonNull
  public final TextView eventsGradientMapLevel12TextView;

  @NonNull
  public final TextView eventsGradientMapLevel13TextView;

  @NonNull
  public final TextView eventsGradientMapLevel14TextView;

  @NonNull
  public final TextView eventsGradientMapLevel15TextView;

  @NonNull
  public final TextView eventsGradientMapLevel16TextView;

  @NonNull
  public final TextView eventsGradientMapLevel17TextView;

  /**
   * Fields, constructor parameters and lookups all follow the string order of the names. In that
   * order the digits '0' to '7' sort before 'T', so Level10 to Level17 come before Level1 to
   * Level9, and 'Level9TextView' sorts before 'LevelsContainer'.
   */
  @NonNull
  public final TextView eventsGradientMapLevel1TextView;

  @NonNull
  public final TextView eventsGradientMapLevel2TextView;

  @NonNull
  public final TextView eventsGradientMapLevel3TextView;

  @NonNull
  public final TextView eventsGradientMapLevel4TextView;

  @NonNull
  public final TextView eventsGradientMapLevel5TextView;

  @NonNull
  public final TextView eventsGradientMapLevel6TextView;

  @NonNull
  public final TextView eventsGradientMapLevel7TextView;

  @NonNull
  public final TextView eventsGradientMapLevel8TextView;

  @NonNull
  public final TextView eventsGradientMapLevel9TextView;

  /**
   * Declared as ConstraintLayout, so the view with this id must be one, or the typed lookup throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout eventsGradientMapLevelsContainer;

  /**
   * Also a TextView, so it has the same type as the level fields; only its position among the
   * parameters tells it apart from them.
   */
  @NonNull
  public final TextView eventsGradientMapStatusInfoTextView;

  /**
   * Takes twenty-one parameters in field order, and eighteen of them are TextViews. Swapping two
   * of those arguments would still compile but would bind the wrong views, so the call in bind
   * must keep this exact order.
   */
  private FragmentEventsGradientMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton eventsGradientMapCurrentLocationResetButton,
      @NonNull TextView eventsGradientMapLevel10TextView,
      @NonNull TextView eventsGradientMapLevel11TextView,
      @NonNull TextView eventsGradientMapLevel12TextView,
      @NonNull TextView eventsGradientMapLevel13TextView,
      @NonNull TextView eventsGradientMapLevel14TextView,
      @NonNull TextView eventsGradientMapLevel15TextView,
      @NonNull TextView eventsGradientMapLevel16TextView,
      @NonNull TextView eventsGradientMapLevel17TextView,
      @NonNull TextView eventsGradientMapLevel1TextView,
      @NonNull TextView eventsGradientMapLevel2TextView,
      @NonNull TextView eventsGradientMapLevel3TextView,
      @NonNull TextView eventsGradientMapLevel4TextView,
      @NonNull TextView eventsGradientMapLevel5TextView,
      @NonNull TextView eventsGradientMapLevel6TextView,
      @NonNull TextView eventsGradientMapLevel7TextView,
      @NonNull TextView eventsGradientMapLevel8TextView,
      @NonNull TextView eventsGradientMapLevel9TextView,
      @NonNull ConstraintLayout eventsGradientMapLevelsContainer,
      @NonNull TextView eventsGradientMapStatusInfoTextView) {
    this.rootView = rootView;
    this.eventsGradientMapCurrentLocationResetButton = eventsGradientMapCurrentLocationResetButton;
    this.eventsGradientMapLevel10TextView = eventsGradientMapLevel10TextView;
    this.eventsGradientMapLevel11TextView = eventsGradientMapLevel11TextView;
    this.eventsGradientMapLevel12TextView = eventsGradientMapLevel12TextView;
    this.eventsGradientMapLevel13TextView = eventsGradientMapLevel13TextView;
    this.eventsGradientMapLevel14TextView = eventsGradientMapLevel14TextView;
    this.eventsGradientMapLevel15TextView = eventsGradientMapLevel15TextView;
    this.eventsGradientMapLevel16TextView = eventsGradientMapLevel16TextView;
    this.eventsGradientMapLevel17TextView = eventsGradientMapLevel17TextView;
    this.eventsGradientMapLevel1TextView = eventsGradientMapLevel1TextView;
    this.eventsGradientMapLevel2TextView = eventsGradientMapLevel2TextView;
    this.eventsGradientMapLevel3TextView = eventsGradientMapLevel3TextView;
    this.eventsGradientMapLevel4TextView = eventsGradientMapLevel4TextView;
    this.eventsGradientMapLevel5TextView = eventsGradientMapLevel5TextView;
    this.eventsGradientMapLevel6TextView = eventsGradientMapLevel6TextView;
    this.eventsGradientMapLevel7TextView = eventsGradientMapLevel7TextView;
    this.eventsGradientMapLevel8TextView = eventsGradientMapLevel8TextView;
    this.eventsGradientMapLevel9TextView = eventsGradientMapLevel9TextView;
    this.eventsGradientMapLevelsContainer = eventsGradientMapLevelsContainer;
    this.eventsGradientMapStatusInfoTextView = eventsGradientMapStatusInfoTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Typed as ConstraintLayout rather than a plain View, so callers can use ConstraintLayout
    // methods on it without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentEventsGradientMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created without layout params taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventsGradientMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent still lets the inflater build matching
    // layout params, and the manual addView below keeps the returned view as the layout root.
    View root = inflater.inflate(R.layout.fragment_events_gradient_map, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Whatever bind throws for a missing view propagates from here, and if attaching was asked
    // for, the inflated root is already inside parent by then.
    return bind(root);
  }

  @NonNull
  public static FragmentEventsGradientMapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Checks run in declared order, so the reported id is the first missing one in that order. If
    // Level2 and Level12 are both absent, the break happens while id is Level12, and the message
    // names Level12.
    missingId: {
      id = R.id.eventsGradientMapCurrentLocationResetButton;
      // Each lookup searches the whole subtree under rootView, so the id may sit at any depth.
      ImageButton eventsGradientMapCurrentLocationResetButton = rootView.findViewById(id);
      if (eventsGradientMapCurrentLocationResetButton == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel10TextView;
      TextView eventsGradientMapLevel10TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel10TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel11TextView;
      TextView eventsGradientMapLevel11TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel11TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel12TextView;
      TextView eventsGradientMapLevel12TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel12TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel13TextView;
      TextView eventsGradientMapLevel13TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel13TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel14TextView;
      TextView eventsGradientMapLevel14TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel14TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel15TextView;
      TextView eventsGradientMapLevel15TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel15TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel16TextView;
      TextView eventsGradientMapLevel16TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel16TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel17TextView;
      TextView eventsGradientMapLevel17TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel17TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel1TextView;
      TextView eventsGradientMapLevel1TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel1TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel2TextView;
      TextView eventsGradientMapLevel2TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel2TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel3TextView;
      TextView eventsGradientMapLevel3TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel3TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel4TextView;
      TextView eventsGradientMapLevel4TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel4TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel5TextView;
      TextView eventsGradientMapLevel5TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel5TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel6TextView;
      TextView eventsGradientMapLevel6TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel6TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel7TextView;
      TextView eventsGradientMapLevel7TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel7TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel8TextView;
      TextView eventsGradientMapLevel8TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel8TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevel9TextView;
      TextView eventsGradientMapLevel9TextView = rootView.findViewById(id);
      if (eventsGradientMapLevel9TextView == null) {
        break missingId;
      }

      id = R.id.eventsGradientMapLevelsContainer;
      ConstraintLayout eventsGradientMapLevelsContainer = rootView.findViewById(id);
      if (eventsGradientMapLevelsContainer == null) {
        break missingId;
      }

      // This is the last lookup, so its id reaches the message only if every earlier view was
      // found.
      id = R.id.eventsGradientMapStatusInfoTextView;
      TextView eventsGradientMapStatusInfoTextView = rootView.findViewById(id);
      if (eventsGradientMapStatusInfoTextView == null) {
        break missingId;
      }

      // The arguments mirror the constructor's order exactly, and the cast fails with
      // ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentEventsGradientMapBinding((ConstraintLayout) rootView,
          eventsGradientMapCurrentLocationResetButton, eventsGradientMapLevel10TextView,
          eventsGradientMapLevel11TextView, eventsGradientMapLevel12TextView,
          eventsGradientMapLevel13TextView, eventsGradientMapLevel14TextView,
          eventsGradientMapLevel15TextView, eventsGradientMapLevel16TextView,
          eventsGradientMapLevel17TextView, eventsGradientMapLevel1TextView,
          eventsGradientMapLevel2TextView, eventsGradientMapLevel3TextView,
          eventsGradientMapLevel4TextView, eventsGradientMapLevel5TextView,
          eventsGradientMapLevel6TextView, eventsGradientMapLevel7TextView,
          eventsGradientMapLevel8TextView, eventsGradientMapLevel9TextView,
          eventsGradientMapLevelsContainer, eventsGradientMapStatusInfoTextView);
    }
    // Runs only after a break, with id naming the failed lookup; the message becomes the fixed
    // prefix followed by the package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
