/*
 * Carries a menu action and its title over the RxBus, with the activity it came from. Both strings
 * are set once at construction. The two-argument constructor leaves the activity null, so a
 * subscriber must check getActivity before using it.
 */
package ktv.persistence;

import android.app.Activity;

/**
 * A menu action sent on the RxBus, with the activity it came from.
 */
public class KtvActionEvent {

    private final String action;
    private final String titleAction;
    private final Activity activity;

    public KtvActionEvent(String action, String titleAction, Activity activity) {
        this.action = action;
        this.titleAction = titleAction;
        this.activity = activity;
    }

    public KtvActionEvent(String action, String titleAction) {
        this(action, titleAction, null);
    }

    public String getAction() {
        return action;
    }

    public String getTitleAction() {
        return titleAction;
    }

    public Activity getActivity() {
        return activity;
    }
}
