// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (legacy API); the settings change nothing here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        /**
         * The flag is ignored here; in Firebase, developer mode lifts fetch throttling.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
