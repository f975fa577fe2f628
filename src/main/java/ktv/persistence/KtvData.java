package ktv.persistence;

import java.util.HashMap;
import java.util.Map;

/** In-memory form state shared by the form rows while the app runs. */
public final class KtvData {

    /** Expanded (true) or folded state of each group header, by its data element uid. */
    public static Map<String, Boolean> actionToggle = new HashMap<>();

    /** Rows to hide (true), by data element uid; set by the group headers that fold them. */
    public static Map<String, Boolean> actionHide = new HashMap<>();

    private KtvData() {
    }
}
