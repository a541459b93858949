// Stand-in for the Fabric class of the same name: the base of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
