package com.ixridor.sdk.network.mraid.properties;

/**
 * A numeric id under its key; valid when above 0 (ids not set are -1).
 */
abstract class MraidIdProperty extends MraidBaseProperty {

    private final String key;
    private final int id;

    MraidIdProperty(String key, int id) {
        this.key = key;
        this.id = id;
    }

    public boolean isValid() {
        return id > 0;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toGet() {
        return key + "=" + id;
    }

    @Override
    public String toJson() {
        return "\"" + key + "\":" + id;
    }
}
