/*
 * Reuses CampaignTask's stats fetch to refresh a badge. A positive width with campaign info sets
 * the count, and anything else drops it to zero. A LorleVexButton view then recomputes its own
 * visibility.
 */
package com.lorlevex.task;

import android.content.Context;
import android.view.View;

import com.lorlevex.widget.LorleVexBadge;
import com.lorlevex.widget.LorleVexButton;

public final class ButtonConfigTask extends CampaignTask {
	private LorleVexBadge badge;
	
	public ButtonConfigTask(Context context, LorleVexBadge badge, View view, boolean test) {
		super(context,view, test);
        this.badge = badge;
	}

	protected final void onPostExecute(Object obj) {
        int width = (Integer) obj;
        if (!isCancelled()) {
            // The count shown is campInfo's height, while the width only gates it; the -1 from a
            // failed fetch clears the badge.
            if (width > 0 && campInfo != null) {
                if (badge != null) {
                    badge.updateCount(campInfo.getHeight(), true);
                }
            } else if (badge != null) {
                badge.updateCount(0, false);
            }
            // A LorleVexButton decides its own visibility. Any other view only triggers a badge
            // redraw.
            if (view != null && view instanceof LorleVexButton) {
                ((LorleVexButton) view).updateVisibility();
			} else if (badge != null) {
				badge.invalidate();
			}
        }
    }
}
