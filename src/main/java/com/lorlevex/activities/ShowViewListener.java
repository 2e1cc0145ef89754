package com.lorlevex.activities;

import android.view.View;

final class ShowViewListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;

    ShowViewListener(LorleVexAdViewActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The spinner (id 21) is made visible before the share chooser opens; onResume hides it.
     */
    public final void onClick(View v)
    {
        activity.findViewById(21).setVisibility(View.VISIBLE);
        LorleVexAdViewActivity.shareAd(activity);
    }
}
