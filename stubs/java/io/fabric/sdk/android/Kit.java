// Plain stand-in for Fabric (not served): the base of the kits passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
