/*
 * Supplies a list of ThemeEntry objects through its single getSteps method.
 */
package com.dramerio.genericthemelibrary.apply;

import com.dramerio.genericthemelibrary.theme.ThemeEntry;

import java.util.List;

public interface StepProvider {
    List<ThemeEntry> getSteps();
}
