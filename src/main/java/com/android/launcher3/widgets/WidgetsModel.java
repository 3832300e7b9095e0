/*
 * Builds a per-package view of a raw list of widget items and shortcut ResolveInfo entries.
 * setItems drops widgets too large for the device grid, entries of any other type or without a
 * preview, and components the optional filter rejects. It then groups the rest by package name,
 * creating one WidgetPackage per name that is loaded through the loader and given span info.
 * Packages, and the items within each package, are then sorted with the two comparators. copy and
 * clone produce a model with its own lists and map but the same helpers and element objects.
 */
package com.android.launcher3.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.WidgetFilter;
import com.android.launcher3.WidgetItem;
import com.android.launcher3.WidgetLoader;
import com.android.launcher3.helper.SpanCalculator;
import com.android.launcher3.helper.WidgetPreview;
import com.android.launcher3.helper.WidgetPreviewCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Model that groups widgets and shortcuts by their package.
 */
public class WidgetsModel
{

    /**
     * Delegates to copy and never calls super.clone, so no CloneNotSupportedException arises even
     * though the class does not declare Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    private final WidgetPreviewCache previewCache;

    private final Comparator<WidgetPackage> sortComparator;
    private final ItemSorter itemComparator;
    private final WidgetLoader loader;
    private final WidgetFilter filter;
    private ArrayList<Object> items;
    private SpanCalculator spanCalculator;

    private ArrayList<WidgetPackage> packages          = new ArrayList<>();
    /**
     * Keyed by WidgetPackage instances; setItems groups by package name in a local map, so each
     * key is the single instance created for its name.
     */
    private HashMap<WidgetPackage, ArrayList<Object>> itemsByPackage = new HashMap<>();

    public WidgetsModel(Context context, WidgetLoader loader, WidgetFilter filter)
    {
        previewCache = WidgetPreviewCache.getInstance(context);

        itemComparator = new ItemSorter(context);
        sortComparator = new SortComparatorFactory(context).getComparator();

        this.loader = loader;
        this.filter = filter;

        spanCalculator = new SpanCalculator(context);
    }

    /**
     * The comparators, loader, filter, span calculator and preview cache are shared with the original model, not
     * duplicated.
     */
    private WidgetsModel(WidgetsModel original)
    {
        previewCache = original.previewCache;

        // The clones are shallow: the copy gets its own lists and map, but the per-package item
        // lists and WidgetPackage objects are shared, so changing an item list through one model
        // shows in the other.
        packages        = (original.packages     != null ? (ArrayList<WidgetPackage>) original.packages.clone()      : new ArrayList<WidgetPackage>());
        itemsByPackage  = (original.itemsByPackage != null ? (HashMap<WidgetPackage, ArrayList<Object>>) original.itemsByPackage.clone() : new HashMap<WidgetPackage, ArrayList<Object>>());
        items           = (original.items          != null ? (ArrayList<Object>) original.items.clone()           : new ArrayList<Object>());

        // The item comparator is shared, so calling setItems on either model clears the same
        // comparator.
        itemComparator = original.itemComparator;
        sortComparator = original.sortComparator;
        spanCalculator = original.spanCalculator;

        loader = original.loader;
        filter = original.filter;
    }
    public int getPackageCount()
    {
        return packages == null ? 0 : packages.size();
    }

    public WidgetPackage getPackage(int index)
    {
        if (index < packages.size() && index >= 0)
        {
            return packages.get(index);
        }
        return null;
    }

    /**
     * Return a list of Objects (widgets/shortcuts) for a particular application in the packages
     */
    public List<Object> getItemsForPackage(int index)
    {
        // Unlike getPackage, there is no bounds check here: an index outside the package list
        // throws.
        return itemsByPackage.get(packages.get(index));
    }

    public ArrayList<Object> getItems()
    {
        // This is the full list passed to setItems, including entries that were left out of the
        // package groups.
        return items;
    }

    public void setItems(ArrayList<Object> items)
    {
        // Runs before the device profile is read from LauncherAppState.
        LauncherState.ensureInitialized();
        this.items = items;
        HashMap<String, WidgetPackage> widgetsAndShortcuts = new HashMap<>();

        itemsByPackage.clear();
        packages.clear();
        itemComparator.clear();

        DeviceProfile profile = LauncherAppState.getInstance().getDeviceProfile();
        for (Object o : items)
        {
            ComponentName componentName = null;
            WidgetPreview preview = null;
            String packageName = "";
            if (o instanceof WidgetItem)
            {
                WidgetItem widgetItem = (WidgetItem) o;
                // The smaller of the default and minimum span decides fit. For example, spanX 4
                // with minSpanX 2 on a 3-column grid is kept, while spanX 5 with minSpanX 4 is
                // dropped.
                int spanX = Math.min(widgetItem.spanX, widgetItem.minSpanX);
                int spanY = Math.min(widgetItem.spanY, widgetItem.minSpanY);
                if (spanX > profile.countX || spanY > profile.countY)
                {
                    // Widget is too large for this device's grid. Do not display
                    continue;
                }
                componentName = widgetItem.provider;
                packageName = widgetItem.provider.getPackageName();
                preview = previewCache.get(widgetItem);
            }
            else if (o instanceof ResolveInfo)
            {
                ResolveInfo resolveInfo = (ResolveInfo) o;
                componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                packageName = resolveInfo.activityInfo.packageName;
                preview = WidgetPreview.empty();
            }

            // Reached for objects of neither type, and for widgets whose preview cache lookup
            // returns null.
            if (componentName == null || preview == null)
            {
                // Log the entry which could not be added
                Log.e("WidgetsModel", String.format("Widget cannot be set for %s.", o.getClass().toString()));
                continue;
            }

            if (filter != null && !filter.accept(componentName))
            {
                continue;
            }

            WidgetPackage widgetPackage = widgetsAndShortcuts.get(packageName);
            // For the first item of a package, the name lookup yields null and the map holds no
            // null key, so the else branch creates the package. The loader is therefore called
            // once per package, with that first item's preview.
            ArrayList<Object> attachedPackage = itemsByPackage.get(widgetPackage);
            if (attachedPackage != null)
            {
                attachedPackage.add(o);
            }
            else
            {
                attachedPackage = new ArrayList<>();
                attachedPackage.add(o);
                widgetPackage = new WidgetPackage(packageName);
                loader.load(packageName, preview, true, widgetPackage);

                widgetPackage.spanInfo = spanCalculator.calculateSpan(widgetPackage.packageName);

                itemsByPackage.put(widgetPackage, attachedPackage);
                widgetsAndShortcuts.put(packageName, widgetPackage);
                packages.add(widgetPackage);
            }
        }
        // Packages stay in first-seen order until this sort.
        Collections.sort(packages, sortComparator);
        for (WidgetPackage p : packages)
        {
            Collections.sort(itemsByPackage.get(p), itemComparator);
        }
    }

    public WidgetsModel copy()
    {
        return new WidgetsModel(this);
    }
}
