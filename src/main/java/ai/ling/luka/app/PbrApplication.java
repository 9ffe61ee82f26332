/*
 * onCreate wires up the process in a fixed order: router and toasts, analytics and share ids, the
 * API client, Realm, push, the IM SDK with any saved login, and last the saved theme sku. The
 * static instance field is the only link other code has to the Application. It is null until
 * onCreate assigns it, so static helpers and loginIm must not run earlier. The sku choice is
 * shared state between applySku, which writes it to ResourceManager and FileCache under
 * "<userId>_color", and onCreate, which reads the same key back at the next start.
 */
package ai.ling.luka.app;

import ai.ling.lib.analytics.SensorsTracker;
import ai.ling.luka.app.ResourceManager.AppColor;
import ai.ling.luka.app.ResourceManager.ResourceManager;
import ai.ling.luka.app.analysis.AnalysisTracker;
import ai.ling.luka.app.constant.ApiConfig;
import ai.ling.luka.app.manager.AppRouter;
import ai.ling.luka.app.repo.UserRepository;
import ai.ling.luka.app.repo.entity.NetEaseEntity;
import ai.ling.luka.app.repo.entity.SnsEntity;
import ai.ling.luka.app.repo.entity.SnsType;
import ai.ling.luka.app.repo.entity.UserDataEntity;
import ai.ling.luka.app.repo.entity.UserEntity;
import ai.ling.luka.app.repo.network.ApiClient;
import ai.ling.luka.app.share.ShareConfig;
import ai.ling.luka.app.view.ToastHelper;
import ai.ling.nim.ImManager;
import ai.ling.repo.FileCache;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import cn.jpush.android.api.JPushInterface;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import io.realm.Realm;

/**
 * 应用入口: 初始化路由、埋点、分享、网络、数据库、推送和 IM, 并提供品牌与主题开关。
 *
 * 本应用是麻吉 (machi) 品牌版: 各处以不同名字读取的品牌开关都取自 {@link #BRAND_MACHI}。
 */
public class PbrApplication extends Application {

    /**
     * This is a compile-time constant, and each public flag field initialised from it is one too.
     * Classes that read those fields get the value inlined, so they must be rebuilt when it
     * changes.
     */
    private static final boolean BRAND_MACHI = true;

    /** 微信开放平台的 AppId 与 IM 的 AppKey (null 时 SDK 读清单中的配置); 埋点服务地址未配置 */
    private static final String WX_APP_ID = "wx_app_id";
    private static final String NIM_APP_KEY = null;
    private static final String ANALYTICS_SERVER_URL = "";
    private static final String APP_NAME = "luka";
    private static final String DEVICE_TYPE = "android";
    private static final String CHANNEL = "official";

    /**
     * Assigned as the first app step of onCreate. The four static getters below all return this
     * same object, so their results are equally null before that.
     */
    public static PbrApplication instance;

    public static final boolean isMachi = BRAND_MACHI;
    public static final boolean isMaji = BRAND_MACHI;
    public static final boolean isMaJia = BRAND_MACHI;
    public static final boolean isV2 = BRAND_MACHI;
    public static final boolean isNewUi = BRAND_MACHI;
    public static final boolean isCloudApp = BRAND_MACHI;
    public static final boolean isPinkTheme = BRAND_MACHI;

    /** 两种款式对应的 sku, 也是 ResourceManager.defaultSku 的取值 */
    public static final String redSkuName = "machi_r";
    public static final String blueSkuName = "machi_b";

    /** 连接测试服务器时为 true */
    private static final boolean testEnv = false;

    public static PbrApplication instance() {
        return instance;
    }

    public static PbrApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static int getMainTheme() {
        return R.style.AppTheme;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    /**
     * Every brand and theme getter from here down returns BRAND_MACHI. All of them, including
     * isDefaultTheme and isBlueMode, are true or false together.
     */
    public static boolean isMachi() {
        return BRAND_MACHI;
    }

    public static boolean isPinkTheme() {
        return BRAND_MACHI;
    }

    public static boolean isPinkThemeEnabled() {
        return BRAND_MACHI;
    }

    public static boolean isCustomTheme() {
        return BRAND_MACHI;
    }

    public static boolean isDefaultTheme() {
        return BRAND_MACHI;
    }

    public static boolean isBlueMode() {
        return BRAND_MACHI;
    }

    public static boolean isNormalStyle() {
        return BRAND_MACHI;
    }

    public static boolean isAnimated() {
        return BRAND_MACHI;
    }

    public static boolean useResourceManager() {
        return BRAND_MACHI;
    }

    public static boolean useMipmapIcons() {
        return BRAND_MACHI;
    }

    public static boolean useMipmapBanner() {
        return BRAND_MACHI;
    }

    public static boolean useMipmapBackground() {
        return BRAND_MACHI;
    }

    public static boolean isHuaWeiPbrMachi() {
        return BRAND_MACHI;
    }

    public static boolean isNewIconEnabled() {
        return BRAND_MACHI;
    }

    public static boolean isMachiEnabled() {
        return BRAND_MACHI;
    }

    public static boolean isEnabled() {
        return BRAND_MACHI;
    }

    public static boolean isAlternateBrand() {
        return BRAND_MACHI;
    }

    public static boolean fetchPopups() {
        return BRAND_MACHI;
    }

    /**
     * 当前用户绑定了微信账号 (有微信类型且带账号的 sns) 时为 true
     */
    public static boolean isUserWeChatUser() {
        UserEntity user = UserRepository.INSTANCE.getUser();
        // No signed-in user, or a user without an sns list, counts as not bound.
        if (user == null || user.getSns() == null) {
            return false;
        }
        for (SnsEntity sns : user.getSns()) {
            // A wechat entry counts only if its account is non-empty; TextUtils.isEmpty treats
            // null as empty.
            if (sns.getType() == SnsType.wechat && !TextUtils.isEmpty(sns.getAccount())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so the helpers called later in onCreate can already use
        // the static getters.
        instance = this;
        AppRouter.INSTANCE.setContext(this);
        ToastHelper.INSTANCE.init(this);

        AnalysisTracker.INSTANCE.setAnalysisImpl(new SensorsTracker(this, ANALYTICS_SERVER_URL, null, false));
        ShareConfig.INSTANCE.setWxAppId(WX_APP_ID);

        // If the package lookup fails, this is a blank PackageInfo. ApiClient then gets a null
        // versionName and versionCode "0" instead of startup failing.
        PackageInfo packageInfo = packageInfo();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null. It is passed as an empty string, so ApiClient always gets a
        // non-null id.
        ApiClient.INSTANCE.init(ApiConfig.ConfigFile.INSTANCE.getHOST_URL(), APP_NAME, packageInfo.versionName,
                DEVICE_TYPE, androidId == null ? "" : androidId, CHANNEL,
                getCacheDir(), ApiConfig.ConfigFile.INSTANCE.getAPI_VERSION(), String.valueOf(packageInfo.versionCode));

        // Realm must be initialised before any Realm instance is opened. The user repository read
        // below comes after this.
        Realm.init(this);
        JPushInterface.init(this);

        UserDataEntity userData = UserRepository.INSTANCE.getUserData();
        NetEaseEntity netease = userData == null ? null : userData.getNetease();
        // The IM SDK is given the saved accid/token when user data holds a NetEase login,
        // otherwise null. In the first case loginIm then runs as well.
        NIMClient.init(this, netease == null ? null : new LoginInfo(netease.getAccid(), netease.getToken()), new SDKOptions());
        if (netease != null) {
            loginIm(netease);
        }

        if (userData != null) {
            // Reads the key that applySku writes. A missing or empty value leaves
            // ResourceManager's default sku in place.
            String sku = FileCache.getDefault().getString(userData.getUser().getUserId() + "_color");
            if (!TextUtils.isEmpty(sku)) {
                ResourceManager.INSTANCE.setDefaultSku(sku);
            }
        }
    }

    /**
     * 已知用户后登录 IM 并注册观察者, 此后才能收发 IM 与 TT 消息
     */
    public static void loginIm(NetEaseEntity netease) {
        ImManager im = ImManager.getInstance();
        // Uses the static instance as the context, so this needs onCreate to have run. Observers
        // are registered right after login, in that order.
        im.login(instance, netease.getAccid(), netease.getToken(), NIM_APP_KEY);
        im.registerObservers();
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    /**
     * The pink theme maps to the red sku and the blue theme to the blue sku. Both go through
     * applySku, so the choice is remembered per user.
     */
    public void applyPinkTheme() {
        applySku(redSkuName);
    }

    public void applyBlueTheme() {
        applySku(blueSkuName);
    }

    /**
     * 切换款式: 资源插件按 sku 取主题, 选择按 "<userId>_color" 保存, 启动时恢复
     */
    private void applySku(String sku) {
        ResourceManager.INSTANCE.setDefaultSku(sku);
        UserEntity user = UserRepository.INSTANCE.getUser();
        // With no signed-in user the sku changes only for this run. Nothing is saved, and the next
        // start restores the previous choice or the default.
        if (user != null) {
            FileCache.getDefault().putString(user.getUserId() + "_color", sku);
        }
    }

    /**
     * 主题色偏暗时为 true, 标题栏等用浅色图标
     */
    public boolean isDarkTheme() {
        // Worked example: white has luminance 1.0 and counts as light; black has 0.0. Mid grey
        // 0x808080 has about 0.22 (sRGB is non-linear), so it also counts as dark.
        return ColorUtils.calculateLuminance(ResourceManager.INSTANCE.color(AppColor.MAIN_THEME)) < 0.5;
    }

    /**
     * 升级页关闭后清除推送来的升级通知
     */
    public void cleanUp() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }
}
