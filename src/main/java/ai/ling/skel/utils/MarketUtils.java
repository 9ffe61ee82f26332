package ai.ling.skel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** App markets installed on the device, and opening an app's page in one of them. */
public final class MarketUtils {

    private MarketUtils() {
    }

    /** The installed markets among the given packages, in the given order. */
    public static List<AppInfo> getFilterInstallMarkets(Context context, List<String> marketPackages) {
        List<AppInfo> markets = new ArrayList<>();
        if (context == null || marketPackages == null) return markets;
        PackageManager pm = context.getPackageManager();
        for (String pkg : marketPackages) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                markets.add(new AppInfo(String.valueOf(pm.getApplicationLabel(info)), pm.getApplicationIcon(info), pkg));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return markets;
    }

    /** Opens appPkg's details page in the market marketPkg. */
    public static void launchMarket(Activity activity, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (marketPkg != null && !marketPkg.isEmpty()) intent.setPackage(marketPkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
