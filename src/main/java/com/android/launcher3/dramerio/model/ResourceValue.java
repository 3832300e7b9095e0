package com.android.launcher3.dramerio.model;

/**
 * One entry of a theme's resources.json: an id, a type (file, color or integer) and its value.
 */
public class ResourceValue {

    public String id;
    public String type;
    public String value;

    public ResourceValue(String id, String type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public boolean isType(String type) {
        return this.type != null && this.type.equalsIgnoreCase(type);
    }
}
