package com.quatalia.farmxtension.data.model;

/**
 * One tile of the dashboard menu: the id the click reports (a fixed menu name or a program uid),
 * its icon and its label.
 */
public class DashMenu {

    private final String id;
    private final int iconRes;
    private final String label;

    private DashMenu(String id, int iconRes, String label) {
        this.id = id;
        this.iconRes = iconRes;
        this.label = label;
    }

    public static DashMenu create(String id, int iconRes, String label) {
        return new DashMenu(id, iconRes, label);
    }

    public String id() {
        return id;
    }

    public int iconRes() {
        return iconRes;
    }

    public String label() {
        return label;
    }
}
