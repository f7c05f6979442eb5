/*
 * Timer job that on each run scrolls the owner's mouse control by the owner's current scrollDx and
 * scrollDy, skipping the run when no mouse control exists.
 */
package com.efs.universal.EFSLG;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
    final LGRetmoteActivity owner;

    @Override
    public void run() {
        if (owner.getMouseControl() != null)
            owner.getMouseControl().scroll(owner.scrollDx, owner.scrollDy);
    }

    AutoScrollTask(LGRetmoteActivity owner) {
        this.owner = owner;
    }
}
