/*
 * Stand-in for Fabric's Kit (not served by any registry): a module that Fabric starts.
 */
package io.fabric.sdk.android;

/**
 * Empty here; the real Kit declares getIdentifier, getVersion and doInBackground.
 */
public abstract class Kit {
}
