/*
 * Binds the cell_alarm_group_dummy_item layout to typed fields. inflate builds the view tree from
 * the layout resource and passes its root to bind. bind checks that the two required child views
 * exist and wraps them, together with the root, in an immutable holder. Callers may inflate a
 * fresh tree or pass an already inflated one to bind. Either way, a missing child ends in a
 * NullPointerException that names the absent id.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellAlarmGroupDummyItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View dummyAlarmItemDetails;

    @NonNull
    public final View dummyAlarmItemMask;

    @NonNull
    public final LinearLayout dummyAlarmItemRoot;

    /**
     * The constructor is private, so bind is the only way to get an instance, and every field
     * holds a view that bind has already checked.
     */
    private CellAlarmGroupDummyItemBinding(@NonNull LinearLayout rootView, @NonNull View dummyAlarmItemDetails,
            @NonNull View dummyAlarmItemMask, @NonNull LinearLayout dummyAlarmItemRoot) {
        this.rootView = rootView;
        this.dummyAlarmItemDetails = dummyAlarmItemDetails;
        this.dummyAlarmItemMask = dummyAlarmItemMask;
        this.dummyAlarmItemRoot = dummyAlarmItemRoot;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CellAlarmGroupDummyItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is neither attached nor given layout params derived from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CellAlarmGroupDummyItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root take layout params suited to
        // parent, while attaching is left to the explicit addView below. When attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.cell_alarm_group_dummy_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CellAlarmGroupDummyItemBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its id.
        int id;
        missingId: {
            id = R.id.dummyAlarmItemDetails;
            View dummyAlarmItemDetails = rootView.findViewById(id);
            if (dummyAlarmItemDetails == null) {
                break missingId;
            }

            id = R.id.dummyAlarmItemMask;
            View dummyAlarmItemMask = rootView.findViewById(id);
            if (dummyAlarmItemMask == null) {
                break missingId;
            }

            // The root is exposed a second time under this name, so getRoot() and
            // dummyAlarmItemRoot return the same object. rootView must be a LinearLayout or these
            // casts throw ClassCastException.
            LinearLayout dummyAlarmItemRoot = (LinearLayout) rootView;

            return new CellAlarmGroupDummyItemBinding((LinearLayout) rootView, dummyAlarmItemDetails,
                    dummyAlarmItemMask, dummyAlarmItemRoot);
        }
        // id still holds the lookup that failed, and getResourceName turns it into the
        // package:id/name form shown in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
