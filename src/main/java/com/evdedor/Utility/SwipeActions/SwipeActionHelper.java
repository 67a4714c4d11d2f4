package com.evdedor.Utility.SwipeActions;

import java.util.HashMap;
import java.util.Map;

/** Keeps the swipe rows of a list by key so that, when asked, only one stays open. */
public class SwipeActionHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;
    private boolean swipeEnabled = true;

    public void setOpenOnlyOne(boolean openOnlyOne) { this.openOnlyOne = openOnlyOne; }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        for (SwipeRevealLayout layout : layouts.values()) layout.setLockDrag(!swipeEnabled);
    }

    public void bind(SwipeRevealLayout layout, String id) {
        // A recycled row may still be kept under its old key.
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.close(false);
        layout.setLockDrag(!swipeEnabled);
        layout.stateListener = opened -> {
            if (!openOnlyOne) return;
            for (SwipeRevealLayout other : layouts.values()) if (other != opened && other.isOpened()) other.close(true);
        };
    }

    public void detach(String id) {
        SwipeRevealLayout layout = layouts.remove(id);
        if (layout != null) layout.stateListener = null;
    }
}
