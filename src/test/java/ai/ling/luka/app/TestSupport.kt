package ai.ling.luka.app

import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.stub.server.StubServer
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Points the app's API client at the stand-in server (StubServerPlugin has set the run's cache). */
fun initApp() {
    ApiClient.init(StubServer.start(), "luka", "1.0.0", "machi_b", "udid-test", "test",
        RuntimeEnvironment.getApplication().cacheDir, "1.15", "1")
}

/** Subscribes and runs the main looper until the stream gives a value or an error. */
fun <T> Observable<T>.await(): TestObserver<T> {
    val observer = test()
    val end = System.currentTimeMillis() + 10_000
    while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return observer
}
