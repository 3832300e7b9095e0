/*
 * Builds comparators that order widget packages by title, fall back to the package name when the
 * title is null, and compare with the default locale's Collator.
 */
package com.android.launcher3.widgets;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders widget packages by title in the current locale's order.
 */
public class SortComparatorFactory {

    private final Collator collator = Collator.getInstance();

    public SortComparatorFactory(Context context) {
    }

    public Comparator<WidgetPackage> getComparator() {
        return new Comparator<WidgetPackage>() {
            @Override
            public int compare(WidgetPackage first, WidgetPackage second) {
                String a = first.title != null ? first.title.toString() : first.packageName;
                String b = second.title != null ? second.title.toString() : second.packageName;
                // Every comparator this factory returns shares this one collator.
                return collator.compare(a, b);
            }
        };
    }
}
