package com.quatalia.farmxtension.data.remote;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bluetooth scale/reader link of the data layer. No screen of this app reads from it; DataManager
 * only holds it.
 */
@Singleton
public class BluetoothReaderService {

    @Inject
    public BluetoothReaderService() {
    }
}
