package com.lorlevex.activities;

import android.view.View;

final class ShowViewAltListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;

    ShowViewAltListener(LorleVexAdViewActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Same steps as ShowViewListener: show the spinner (id 21), then share.
     */
    public final void onClick(View v)
    {
        activity.findViewById(21).setVisibility(View.VISIBLE);
        LorleVexAdViewActivity.shareAd(activity);
    }
}
