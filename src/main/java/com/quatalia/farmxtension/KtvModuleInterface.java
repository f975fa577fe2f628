package com.quatalia.farmxtension;

import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * A module that keeps its own tables and reacts to menu actions.
 */
public interface KtvModuleInterface {

    void clearTable();

    void createTable();

    List<UUID> syncDownloadCustomMetadata();

    void listenforAction(Context context);
}
