package com.lorlevex.activities;

import android.view.View;

final class ShowViewListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;

    ShowViewListener(LorleVexAdViewActivity loopmeadviewactivity)
    {
        activity = loopmeadviewactivity;
    }

    /**
     * The view with id 21 is made visible before the reload starts.
     */
    public final void onClick(View v)
    {
        activity.findViewById(21).setVisibility(View.VISIBLE);
        activity.reload();
    }
}
