package ai.ling.luka.app.constant

val marketPackages = listOf(
        "com.wandoujia.phoenix2", // wandoujia
        "com.pp.assistant", // pp zhushou
        "com.UCMobile", // UC
        "com.baidu.appsearch", // baidu app search
        "com.hiapk.marketpho", // android 优化大师
        "com.huawei.appmarket", // huawei app store
        "com.xiaomi.market", // xiaomi app store
        "com.tencent.android.qqdownloader" // tencent app store
)

val baseUrl = "http://site.example/app"

private const val emptyString = ""
