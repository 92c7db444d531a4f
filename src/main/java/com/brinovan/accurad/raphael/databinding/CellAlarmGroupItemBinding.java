/*
 * Gives typed access to the nine named child views of the cell_alarm_group_item layout, whose root
 * is a LinearLayout. Both inflate overloads end in bind, and bind can also be called directly on a
 * tree inflated elsewhere. bind resolves each child by id in a fixed order and builds the holder
 * only if every lookup succeeds. So once an instance exists, every public field refers to a view
 * inside the hierarchy returned by getRoot().
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;
import com.brinovan.accurad.raphael.shared.SwipeContainer;

public final class CellAlarmGroupItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as the project's SwipeContainer. The result of findViewById is assigned to that type
     * in bind, so a layout that puts a different view class under this id makes bind throw
     * ClassCastException.
     */
    @NonNull
    public final SwipeContainer alarmEventItemDetails;

    @NonNull
    public final View alarmEventItemMask;

    /**
     * Found by id rather than taken from the root. The root is cast to LinearLayout, so a
     * successful bind means this RelativeLayout is a different object from getRoot().
     */
    @NonNull
    public final RelativeLayout alarmEventItemRoot;

    @NonNull
    public final Button alarmListCellBookmarkButton;

    @NonNull
    public final Button alarmListCellReachbackButton;

    @NonNull
    public final View alarmListCellTopStringView;

    @NonNull
    public final TextView alarmListCellTypeTextView;

    @NonNull
    public final TextView alarmListCellUnitTextView;

    @NonNull
    public final TextView alarmListCellValueTextView;

    /**
     * Parameter order must match the argument list in bind. Several parameters share the Button,
     * View or TextView type, so swapping two of them would still compile but bind the wrong views.
     */
    private CellAlarmGroupItemBinding(@NonNull LinearLayout rootView,
            @NonNull SwipeContainer alarmEventItemDetails, @NonNull View alarmEventItemMask,
            @NonNull RelativeLayout alarmEventItemRoot, @NonNull Button alarmListCellBookmarkButton,
            @NonNull Button alarmListCellReachbackButton, @NonNull View alarmListCellTopStringView,
            @NonNull TextView alarmListCellTypeTextView, @NonNull TextView alarmListCellUnitTextView,
            @NonNull TextView alarmListCellValueTextView) {
        this.rootView = rootView;
        this.alarmEventItemDetails = alarmEventItemDetails;
        this.alarmEventItemMask = alarmEventItemMask;
        this.alarmEventItemRoot = alarmEventItemRoot;
        this.alarmListCellBookmarkButton = alarmListCellBookmarkButton;
        this.alarmListCellReachbackButton = alarmListCellReachbackButton;
        this.alarmListCellTopStringView = alarmListCellTopStringView;
        this.alarmListCellTypeTextView = alarmListCellTypeTextView;
        this.alarmListCellUnitTextView = alarmListCellUnitTextView;
        this.alarmListCellValueTextView = alarmListCellValueTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CellAlarmGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no parent-derived layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CellAlarmGroupItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching keeps the parent's layout params on the root.
        // Attaching then happens only through addView, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.cell_alarm_group_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CellAlarmGroupItemBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its id.
        int id;
        missingId: {
            // findViewById searches rootView and its descendants. A null result means this id is
            // absent, and break jumps straight to the error path with id still set to the failed
            // lookup.
            id = R.id.alarmEventItemDetails;
            SwipeContainer alarmEventItemDetails = rootView.findViewById(id);
            if (alarmEventItemDetails == null) {
                break missingId;
            }

            id = R.id.alarmEventItemMask;
            View alarmEventItemMask = rootView.findViewById(id);
            if (alarmEventItemMask == null) {
                break missingId;
            }

            // The lookup order only decides which id is reported when several are missing. For
            // example, if both this view and the bookmark button are absent, the message names
            // alarmEventItemRoot.
            id = R.id.alarmEventItemRoot;
            RelativeLayout alarmEventItemRoot = rootView.findViewById(id);
            if (alarmEventItemRoot == null) {
                break missingId;
            }

            id = R.id.alarmListCellBookmarkButton;
            Button alarmListCellBookmarkButton = rootView.findViewById(id);
            if (alarmListCellBookmarkButton == null) {
                break missingId;
            }

            id = R.id.alarmListCellReachbackButton;
            Button alarmListCellReachbackButton = rootView.findViewById(id);
            if (alarmListCellReachbackButton == null) {
                break missingId;
            }

            id = R.id.alarmListCellTopStringView;
            View alarmListCellTopStringView = rootView.findViewById(id);
            if (alarmListCellTopStringView == null) {
                break missingId;
            }

            id = R.id.alarmListCellTypeTextView;
            TextView alarmListCellTypeTextView = rootView.findViewById(id);
            if (alarmListCellTypeTextView == null) {
                break missingId;
            }

            id = R.id.alarmListCellUnitTextView;
            TextView alarmListCellUnitTextView = rootView.findViewById(id);
            if (alarmListCellUnitTextView == null) {
                break missingId;
            }

            id = R.id.alarmListCellValueTextView;
            TextView alarmListCellValueTextView = rootView.findViewById(id);
            if (alarmListCellValueTextView == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeed. rootView must be a LinearLayout,
            // otherwise this cast throws ClassCastException instead of the NullPointerException
            // below.
            return new CellAlarmGroupItemBinding((LinearLayout) rootView, alarmEventItemDetails,
                    alarmEventItemMask, alarmEventItemRoot, alarmListCellBookmarkButton,
                    alarmListCellReachbackButton, alarmListCellTopStringView, alarmListCellTypeTextView,
                    alarmListCellUnitTextView, alarmListCellValueTextView);
        }
        // For a missing bookmark button, the message is the fixed prefix followed by a resource
        // name ending in id/alarmListCellBookmarkButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
