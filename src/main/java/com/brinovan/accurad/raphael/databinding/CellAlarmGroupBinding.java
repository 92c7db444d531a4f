/*
 * Binds the cell_alarm_group layout: a root ConstraintLayout and eighteen descendants, including
 * text views for date, duration, counter and the collapsed start and end times, several layouts
 * and plain views for the time panel background, a collapse button and a divider. inflate builds
 * the tree and delegates to bind. bind resolves all eighteen ids in a fixed order and, on the
 * first null, throws a NullPointerException carrying that id's resource name. Three of the ids are
 * the same ones AlarmGroupTimeCollapsedBinding binds. They are found here directly from this root
 * and exposed as fields of this binding rather than through a nested binding object.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellAlarmGroupBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns the ConstraintLayout type so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmGroupCenteredDate;

  @NonNull
  public final TextView alarmGroupDate;

  @NonNull
  public final TextView alarmGroupDuration;

  @NonNull
  public final TextView alarmGroupPrd;

  @NonNull
  public final ConstraintLayout alarmGroupRightPanel;

  @NonNull
  public final LinearLayout alarmGroupTimeBgBottom;

  /**
   * This field and alarmGroupTimeBgLeftRight, alarmGroupTimeBgTopImg, alarmListCellCollapse and
   * alarmListGroupDivider are typed as plain View. Only View methods are available on them without
   * a cast, and bind accepts any view class at those ids.
   */
  @NonNull
  public final View alarmGroupTimeBgBottomImg;

  @NonNull
  public final View alarmGroupTimeBgLeftRight;

  @NonNull
  public final View alarmGroupTimeBgTopImg;

  /**
   * The container whose ids match the alarm_group_time_collapsed layout root's children. Its icon
   * and time text views are also held directly in the fields below, so code can use either this
   * container or those three fields.
   */
  @NonNull
  public final LinearLayout alarmGroupTimeCollapsed;

  @NonNull
  public final RelativeLayout alarmGroupTimePanel;

  @NonNull
  public final View alarmListCellCollapse;

  @NonNull
  public final Button alarmListCellCollapseIcon;

  @NonNull
  public final TextView alarmListCellCounter;

  /**
   * This field and the two time text views after it share ids with AlarmGroupTimeCollapsedBinding.
   * findViewById returns the first match in the tree, so a second copy of these ids elsewhere
   * under this root would not be the one bound.
   */
  @NonNull
  public final ImageView alarmListCellIconImageView;

  @NonNull
  public final TextView alarmListCellLeftPanelCollapsedTimeEnd;

  @NonNull
  public final TextView alarmListCellLeftPanelCollapsedTimeStart;

  @NonNull
  public final View alarmListGroupDivider;

  /**
   * Private, so bind is the only place instances are made. Every argument has already been checked
   * for null there, and all eighteen fields plus the root are final.
   */
  private CellAlarmGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alarmGroupCenteredDate, @NonNull TextView alarmGroupDate,
      @NonNull TextView alarmGroupDuration, @NonNull TextView alarmGroupPrd,
      @NonNull ConstraintLayout alarmGroupRightPanel, @NonNull LinearLayout alarmGroupTimeBgBottom,
      @NonNull View alarmGroupTimeBgBottomImg, @NonNull View alarmGroupTimeBgLeftRight,
      @NonNull View alarmGroupTimeBgTopImg, @NonNull LinearLayout alarmGroupTimeCollapsed,
      @NonNull RelativeLayout alarmGroupTimePanel, @NonNull View alarmListCellCollapse,
      @NonNull Button alarmListCellCollapseIcon, @NonNull TextView alarmListCellCounter,
      @NonNull ImageView alarmListCellIconImageView,
      @NonNull TextView alarmListCellLeftPanelCollapsedTimeEnd,
      @NonNull TextView alarmListCellLeftPanelCollapsedTimeStart,
      @NonNull View alarmListGroupDivider) {
    this.rootView = rootView;
    this.alarmGroupCenteredDate = alarmGroupCenteredDate;
    this.alarmGroupDate = alarmGroupDate;
    this.alarmGroupDuration = alarmGroupDuration;
    this.alarmGroupPrd = alarmGroupPrd;
    this.alarmGroupRightPanel = alarmGroupRightPanel;
    this.alarmGroupTimeBgBottom = alarmGroupTimeBgBottom;
    this.alarmGroupTimeBgBottomImg = alarmGroupTimeBgBottomImg;
    this.alarmGroupTimeBgLeftRight = alarmGroupTimeBgLeftRight;
    this.alarmGroupTimeBgTopImg = alarmGroupTimeBgTopImg;
    this.alarmGroupTimeCollapsed = alarmGroupTimeCollapsed;
    this.alarmGroupTimePanel = alarmGroupTimePanel;
    this.alarmListCellCollapse = alarmListCellCollapse;
    this.alarmListCellCollapseIcon = alarmListCellCollapseIcon;
    this.alarmListCellCounter = alarmListCellCounter;
    this.alarmListCellIconImageView = alarmListCellIconImageView;
    this.alarmListCellLeftPanelCollapsedTimeEnd = alarmListCellLeftPanelCollapsedTimeEnd;
    this.alarmListCellLeftPanelCollapsedTimeStart = alarmListCellLeftPanelCollapsedTimeStart;
    this.alarmListGroupDivider = alarmListGroupDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellAlarmGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment: the returned root is detached and has no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellAlarmGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout params; attachment is always done by
    // addView below. A true attachToParent with a null parent throws at that call.
    View root = inflater.inflate(R.layout.cell_alarm_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellAlarmGroupBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // Lookups run in declaration order, which decides the reported id when several are missing. If
    // alarmGroupDate and alarmListGroupDivider are both absent, the message names alarmGroupDate
    // and the divider is never checked.
    missingId: {
      id = R.id.alarmGroupCenteredDate;
      TextView alarmGroupCenteredDate = rootView.findViewById(id);
      if (alarmGroupCenteredDate == null) {
        break missingId;
      }

      id = R.id.alarmGroupDate;
      TextView alarmGroupDate = rootView.findViewById(id);
      if (alarmGroupDate == null) {
        break missingId;
      }

      id = R.id.alarmGroupDuration;
      TextView alarmGroupDuration = rootView.findViewById(id);
      if (alarmGroupDuration == null) {
        break missingId;
      }

      id = R.id.alarmGroupPrd;
      TextView alarmGroupPrd = rootView.findViewById(id);
      if (alarmGroupPrd == null) {
        break missingId;
      }

      id = R.id.alarmGroupRightPanel;
      ConstraintLayout alarmGroupRightPanel = rootView.findViewById(id);
      if (alarmGroupRightPanel == null) {
        break missingId;
      }

      id = R.id.alarmGroupTimeBgBottom;
      LinearLayout alarmGroupTimeBgBottom = rootView.findViewById(id);
      if (alarmGroupTimeBgBottom == null) {
        break missingId;
      }

      id = R.id.alarmGroupTimeBgBottomImg;
      View alarmGroupTimeBgBottomImg = rootView.findViewById(id);
      if (alarmGroupTimeBgBottomImg == null) {
        break missingId;
      }

      id = R.id.alarmGroupTimeBgLeftRight;
      View alarmGroupTimeBgLeftRight = rootView.findViewById(id);
      if (alarmGroupTimeBgLeftRight == null) {
        break missingId;
      }

      id = R.id.alarmGroupTimeBgTopImg;
      View alarmGroupTimeBgTopImg = rootView.findViewById(id);
      if (alarmGroupTimeBgTopImg == null) {
        break missingId;
      }

      id = R.id.alarmGroupTimeCollapsed;
      LinearLayout alarmGroupTimeCollapsed = rootView.findViewById(id);
      if (alarmGroupTimeCollapsed == null) {
        break missingId;
      }

      id = R.id.alarmGroupTimePanel;
      RelativeLayout alarmGroupTimePanel = rootView.findViewById(id);
      if (alarmGroupTimePanel == null) {
        break missingId;
      }

      id = R.id.alarmListCellCollapse;
      View alarmListCellCollapse = rootView.findViewById(id);
      if (alarmListCellCollapse == null) {
        break missingId;
      }

      id = R.id.alarmListCellCollapseIcon;
      Button alarmListCellCollapseIcon = rootView.findViewById(id);
      if (alarmListCellCollapseIcon == null) {
        break missingId;
      }

      id = R.id.alarmListCellCounter;
      TextView alarmListCellCounter = rootView.findViewById(id);
      if (alarmListCellCounter == null) {
        break missingId;
      }

      // These ids are shared with AlarmGroupTimeCollapsedBinding; a failure here reports the same
      // resource name that binding would.
      id = R.id.alarmListCellIconImageView;
      ImageView alarmListCellIconImageView = rootView.findViewById(id);
      if (alarmListCellIconImageView == null) {
        break missingId;
      }

      id = R.id.alarmListCellLeftPanelCollapsedTimeEnd;
      TextView alarmListCellLeftPanelCollapsedTimeEnd = rootView.findViewById(id);
      if (alarmListCellLeftPanelCollapsedTimeEnd == null) {
        break missingId;
      }

      id = R.id.alarmListCellLeftPanelCollapsedTimeStart;
      TextView alarmListCellLeftPanelCollapsedTimeStart = rootView.findViewById(id);
      if (alarmListCellLeftPanelCollapsedTimeStart == null) {
        break missingId;
      }

      id = R.id.alarmListGroupDivider;
      View alarmListGroupDivider = rootView.findViewById(id);
      if (alarmListGroupDivider == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a ConstraintLayout. A different root type
      // throws ClassCastException only after all eighteen lookups succeed.
      return new CellAlarmGroupBinding((ConstraintLayout) rootView, alarmGroupCenteredDate,
          alarmGroupDate, alarmGroupDuration, alarmGroupPrd, alarmGroupRightPanel,
          alarmGroupTimeBgBottom, alarmGroupTimeBgBottomImg, alarmGroupTimeBgLeftRight,
          alarmGroupTimeBgTopImg, alarmGroupTimeCollapsed, alarmGroupTimePanel,
          alarmListCellCollapse, alarmListCellCollapseIcon, alarmListCellCounter,
          alarmListCellIconImageView, alarmListCellLeftPanelCollapsedTimeEnd,
          alarmListCellLeftPanelCollapsedTimeStart, alarmListGroupDivider);
    }
    // id holds the last value assigned before the break, so the message ends in the entry of the
    // first absent view, for example ":id/alarmGroupCenteredDate" when the very first lookup
    // fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
