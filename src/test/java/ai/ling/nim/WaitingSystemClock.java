package ai.ling.nim;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: SystemClock.sleep on a thread other than the main one waits until the paused clock
 * (moved by the main looper) has passed, as a real sleep waits for time to pass; Robolectric's own
 * sleep moves the clock at once.
 */
@Implements(SystemClock.class)
public class WaitingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
            return;
        }
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
