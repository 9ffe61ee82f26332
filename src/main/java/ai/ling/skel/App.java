/*
 * Application subclass built on multidex support. Its onCreate only calls the parent.
 */
package ai.ling.skel;

import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
