/*
 * Stand-in for Fabric (io.fabric, not served by any registry here): a crash and usage reporting
 * service that is not rebuilt. A kit is a part Fabric starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
