/*
 * Returns the tapped type name to the caller: it puts it into the activity's own intent as
 * typeName, sets result code 4 and finishes.
 */
package com.tellevo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tellevo.model.TextFormatter;

class UserTypeItemClickListener implements OnItemClickListener {
    final UserTypeActivity mActivity;

    UserTypeItemClickListener(UserTypeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes this array directly, so it must be below the array's length.
        String[] str = TextFormatter.getTypeNames();
        mActivity.getIntent().putExtra("typeName", str[position]);
        mActivity.setResult(4, mActivity.getIntent());
        mActivity.finish();
    }
}
