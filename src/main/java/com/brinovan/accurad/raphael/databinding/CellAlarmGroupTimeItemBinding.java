/*
 * Holds the two child views of the cell_alarm_group_time_item layout, a TextView and an ImageView
 * under a LinearLayout root. Both inflate overloads funnel into bind. bind looks up each child by
 * id and either returns a fully populated holder or throws a NullPointerException naming the first
 * absent id.
 */
package com.brinovan.accurad.raphael.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brinovan.accurad.raphael.R;

public final class CellAlarmGroupTimeItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView alarmItemTime;

    @NonNull
    public final ImageView alarmItemTimeImageView;

    private CellAlarmGroupTimeItemBinding(@NonNull LinearLayout rootView,
            @NonNull TextView alarmItemTime, @NonNull ImageView alarmItemTimeImageView) {
        this.rootView = rootView;
        this.alarmItemTime = alarmItemTime;
        this.alarmItemTimeImageView = alarmItemTimeImageView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CellAlarmGroupTimeItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, no parent-derived layout params are applied and the root stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CellAlarmGroupTimeItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent but not attached, so it keeps parent-suited layout
        // params. Attachment is done by addView only when requested, which requires parent to be
        // non-null in that case.
        View root = inflater.inflate(R.layout.cell_alarm_group_time_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CellAlarmGroupTimeItemBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its id.
        int id;
        missingId: {
            id = R.id.alarmItemTime;
            TextView alarmItemTime = rootView.findViewById(id);
            if (alarmItemTime == null) {
                break missingId;
            }

            // Checked after alarmItemTime, so if both views are missing the error names
            // alarmItemTime.
            id = R.id.alarmItemTimeImageView;
            ImageView alarmItemTimeImageView = rootView.findViewById(id);
            if (alarmItemTimeImageView == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, otherwise this cast throws ClassCastException even
            // though both lookups succeeded.
            return new CellAlarmGroupTimeItemBinding((LinearLayout) rootView, alarmItemTime,
                    alarmItemTimeImageView);
        }
        // id is left at the failed lookup, and getResourceName expands it into the package:id/name
        // string appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
