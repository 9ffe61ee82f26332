/*
 * Immutable value holding an app's display label, icon drawable and package name, set once in the
 * constructor and read through getters; MarketUtils builds one for each installed market package.
 */
package ai.ling.skel.utils;

import android.graphics.drawable.Drawable;

/** An installed application: its label, icon and package. */
public class AppInfo {

    private final String label;
    private final Drawable icon;
    private final String packageName;

    public AppInfo(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
