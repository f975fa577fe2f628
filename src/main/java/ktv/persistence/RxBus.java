/*
 * One shared instance wraps a PublishSubject in a SerializedSubject, so send may be called from
 * several threads. Subscribers receive only events sent after they subscribe; nothing is replayed.
 */
package ktv.persistence;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: what is sent reaches every current subscriber.
 */
public class RxBus {

    private static final RxBus sRxBus = new RxBus();

    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getRxBus() {
        return sRxBus;
    }

    public void send(Object event) {
        mBus.onNext(event);
    }

    public boolean hasObservers() {
        return mBus.hasObservers();
    }

    public Observable<Object> toObserverable() {
        return mBus;
    }
}
