package com.quatalia.farmxtension.data.model;

/** The action of one StateFlow row (SYNCED, IN_PROCESS, TO_POST, ERROR, ...), read with Gson. */
public class ActionStateFlow {

    private String action;

    public String getAction() {
        return action;
    }
}
