/*
 * Stand-in for Fabric (not served by any registry): holds the one Fabric instance of the process
 * and the kits it was built with. Nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final Kit[] kits;
    private final boolean debuggable;

    private Fabric(Context context, Kit[] kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    /**
     * The first instance set stays; later calls return it.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            // The kits are only stored, never started; the real with() initializes each kit of the
            // instance it keeps.
            singleton = fabric;
        }
        return singleton;
    }

    public static class Builder {

        private final Context context;
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, debuggable);
        }
    }
}
