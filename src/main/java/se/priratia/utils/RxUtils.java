package se.priratia.utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RxUtils {
    public static Observable<Long> randomDelay(int repeatCount, float minInterval, float maxInterval) {
        final long min = (long) (repeatCount * minInterval);
        final long max = (long) (repeatCount * maxInterval);

        // defer draws a new random delay for each subscription, so each repeat waits anew. Both
        // bounds scale with repeatCount, e.g. 3 repeats at 100–200 gives 300 up to, but not
        // including, 600 ms.
        return Observable
                .defer(() -> Observable.timer(
                        min + (long) (Math.random() * (max - min)),
                        TimeUnit.MILLISECONDS
                ))
                .repeat()
                .startWith(0L)
                ;
    }
}
