package ktv.persistence;

/**
 * Sent on the RxBus when the camera returns a completed capture to the activity that started it.
 */
public class ImageCaptureEvent {

    public ImageCaptureEvent() {
    }
}
