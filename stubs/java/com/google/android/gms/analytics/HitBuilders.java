// Stand-in for Google Analytics' HitBuilders (not served by any registry here):
// builds event hits as Measurement Protocol parameter maps.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Imitates the event hit builder with only category, action and label, lacking the SDK's event
 * value and its other hit builders.
 */
public class HitBuilders {

    public static class EventBuilder {

        private String category;
        private String action;
        private String label;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("&t", "event");
            params.put("&ec", category);
            params.put("&ea", action);
            params.put("&el", label);
            return params;
        }
    }
}
