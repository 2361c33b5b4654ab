/*
 * Handles taps in a multi-select role filter, where item 0 means "all". Selection lives in
 * activity.filterState as "true"/"false" strings keyed by filterRoles entries, and each role needs
 * an entry, or the equals calls throw. Tapping "all" selects only item 0. Tapping another item
 * turns "all" off and toggles that item. If nothing ends up selected, "all" is selected again.
 */
package com.tellevo;

import android.view.View;
import android.widget.AdapterView;

class ToggleItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ToggleItemClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        if (position == 0) {
            final boolean isAll = activity.filterState.get(activity.filterRoles[0])
                    .equals("true");
            activity.filterState.clear();
            // Whatever the previous state was, this leaves role 0 at "true" and every other role
            // at "false".
            for (int m = 0; m < activity.filterRoles.length; m++) {
                String one = "false";
                if (m == 0)
                    one = "true";
                if (m == 0)
                    activity.filterState.put(activity.filterRoles[m], one);
                if (m != 0)
                    activity.filterState.put(activity.filterRoles[m], "false");
            }
        } else {
            // Selecting any specific role turns "all" off first, so "all" and specific roles are
            // never both true after a tap.
            if (activity.filterState.get(activity.filterRoles[0]).equals("true"))
                activity.filterState.put(activity.filterRoles[0], "false");
            // The name means the role is currently unselected: "false" becomes "true", and "true"
            // becomes "false".
            final boolean isCurrentSelected = activity.filterState
                    .get(activity.filterRoles[position]).equals("false");
            if (isCurrentSelected) {
                activity.filterState.put(activity.filterRoles[position], "true");

            } else {
                activity.filterState.put(activity.filterRoles[position],
                        "false");

            }

        }
        // 全部未选中时恢复选中第一项
        boolean flag = true;
        int i = 0;
        // Scans until the first "true". If filterRoles is {all, a, b} and only b was on, tapping b
        // turns everything false, so the flag stays true and "all" is switched back on. The scan
        // bound is the map size, so the map must not hold more entries than filterRoles.
        while (i < activity.filterState.size() && flag) {
            boolean isFalse = activity.filterState.get(activity.filterRoles[i])
                    .equals("false");
            if (isFalse) {
                i++;
            } else {
                flag = false;
                break;
            }
        }
        if (flag) {
            activity.filterState.put(activity.filterRoles[0], "true");
        }
        // The adapter must redraw so the check marks match the new filterState.
        activity.filterAdapter.notifyDataSetChanged();
    }
}
