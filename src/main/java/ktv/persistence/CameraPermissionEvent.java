package ktv.persistence;

/**
 * Sent on the RxBus (by BaseActivity) when the user grants the CAMERA permission, so a capture that
 * waited for it can start.
 */
public class CameraPermissionEvent {

    public CameraPermissionEvent() {
    }
}
