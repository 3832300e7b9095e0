/*
 * Logs theme analytics events at most once per package and source pair, and saves that record to
 * shared preferences. logEvent asks shouldLog, forwards to UberAnalytics, then calls markLogged,
 * and all of them share the static sourceKeys map. saveToPreferences writes each package's set,
 * the list of package keys and a save time in seconds. loadFromPreferences rebuilds the map only
 * when that save is at most 300 seconds old.
 */
package com.dramerio.genericthemelibrary.views.clip_hierarchy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.gdpr.GdprUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClipEventTracker
{
	/**
	 * Package name to the formatted source ids already logged for it; static, so the record is
	 * shared by every caller.
	 */
	protected static Map<String, Set <String>> sourceKeys = new HashMap<>();

	protected static String getSourceName(int sourceId)
	{
		return GdprUtils.formatInt(sourceId);
	}

	protected static boolean shouldLog(String pkg, int source)
	{
		Set <String> sources = sourceKeys.get(pkg);

		// A package with no set has had nothing logged yet, so logging is allowed.
		return sources == null || !sources.contains(getSourceName(source));

	}

	protected static void markLogged(String pkg, int source)
	{
		Set <String> sources = sourceKeys.get(pkg);
		boolean existing = true;
		if (sources == null)
		{
			sources = new HashSet<>();
			existing = false;
		}

		sources.add(getSourceName(source));

		// Only a newly created set needs storing; an existing one was changed in place.
		if (!existing) sourceKeys.put(pkg, sources);
	}

	public static void logEvent(int eventCategory, String eventTag, String pkg, int serverTheme, String token, int source)
	{
		if (!shouldLog(pkg, source)) return;

		UberAnalytics.getInstance().logThemeEvent(eventCategory, eventTag, pkg, serverTheme, token, source);
		// Marked after the analytics call, so an exception thrown there leaves the pair unmarked.
		markLogged(pkg, source);
	}

	public static void saveToPreferences(Context ctx)
	{
		SharedPreferences.Editor cfg = ctx.getSharedPreferences("clip_events", Context.MODE_PRIVATE).edit();

		Set <String> keys = sourceKeys.keySet();
		for (String pkg : keys)
		{
			Set <String> sources = sourceKeys.get(pkg);
			if (sources == null) continue;

			cfg.putStringSet(pkg, sources);
		}

		// The key list is what loadFromPreferences uses to find the per-package entries.
		cfg.putStringSet("key_sources", keys);
		cfg.putLong("key_time", System.currentTimeMillis() / 1000);

		cfg.apply();
	}

	public static void loadFromPreferences(Context ctx)
	{
		SharedPreferences cfg = ctx.getSharedPreferences("clip_events", Context.MODE_PRIVATE);
		// Age in seconds, e.g. saved at 1000 and read at 1301 gives 301 > 300, so stale data is
		// ignored and the current map is kept; with no saved time the default 0 makes the age
		// huge.
		if (System.currentTimeMillis() / 1000 - cfg.getLong("key_time", 0) > 300) return;

		// Cleared only after the freshness check passes.
		sourceKeys.clear();
		Set <String> keys = cfg.getStringSet("key_sources", new HashSet<String>());

		for (String pkg : keys)
		{
			Set <String> sources = cfg.getStringSet(pkg, new HashSet<String>());

			// a copy: the set preferences hand out must not be changed
			sourceKeys.put(pkg, new HashSet<>(sources));
		}
	}
}
