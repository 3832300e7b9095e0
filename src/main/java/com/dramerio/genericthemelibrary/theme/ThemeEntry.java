/*
 * Holds a step class, a target class and an untyped payload, all exposed read-only through
 * getters.
 */
package com.dramerio.genericthemelibrary.theme;

public class ThemeEntry {
    private Class stepClass;
    private Class targetClass;
    private Object payload;

    public Class getStepClass() {
        return stepClass;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public Object getPayload() {
        return payload;
    }
}
