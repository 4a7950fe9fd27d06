/*
 * Carries an action type and a Bundle payload that travel together on the bus. The builder starts
 * from type() and fills the Bundle with string or string-list values.
 */
package com.taldaro.profile.activity.tag;

import android.os.Bundle;

import java.util.ArrayList;

public class TagEvent {
    private final String type;
    private final Bundle data;

    public TagEvent(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public static TagEventBuilder type(String type) {
        return new TagEventBuilder().with(type);
    }

    public Bundle getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public static class TagEventBuilder {
        private String type;
        private Bundle data;

        public TagEvent build() {
            return new TagEvent(type, data);
        }

        public TagEventBuilder bundle(String key, String value) {
            data.putString(key, value);
            return this;
        }

        /**
         * with creates a new Bundle, so it must run before either bundle method, which would
         * otherwise hit a null data field; calling it again drops earlier entries.
         */
        public TagEventBuilder with(String type) {
            this.type = type;
            data = new Bundle();
            return this;
        }

        public TagEventBuilder bundle(String k1, ArrayList<String> data) {
            this.data.putStringArrayList(k1, data);
            return this;
        }
    }
}
