package ai.ling.stub.server

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.InetAddress

/**
 * Android's InetAddressUtils takes only address literals as numeric; Robolectric's own shadow
 * resolves any host name, so "localhost" counted as an IP. The OSS SDK then forms a path-style URL
 * with a Host header from its client configuration, which the app leaves unset (a crash). With
 * this, the SDK treats the stand-in server's endpoint (http://localhost:port) as Android does.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
class NumericAddressShadow {
    companion object {
        @JvmStatic
        @Implementation
        fun parseNumericAddressNoThrow(address: String): InetAddress? =
            if (address.contains(':') || address.matches(Regex("[0-9.]+"))) runCatching { InetAddress.getByName(address) }.getOrNull() else null
    }
}
