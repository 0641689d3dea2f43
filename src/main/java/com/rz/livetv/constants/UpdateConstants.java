/*
 * Codes for the config's update flag: 1 means the app must be updated, 2 that an update is only
 * offered.
 */
package com.rz.livetv.constants;

/**
 * The values of the config's is_app_update_needed.
 */
public class UpdateConstants {
    public enum UpdateType {
        MUST_UPDATE(1), INFO_UPDATE(2);

        private final int value;

        UpdateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
