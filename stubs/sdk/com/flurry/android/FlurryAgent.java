// Stand-in for the Flurry analytics SDK, which no registry serves: it sends nothing, it logs the session start.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static class Builder {
        /**
         * Ignored here; Flurry uses it to switch its logging.
         */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i("Flurry", "session started in " + context.getClass().getSimpleName());
        }
    }
}
