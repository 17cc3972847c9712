package me.bellalio.serverlistplus.core.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import me.bellalio.serverlistplus.core.key.ServerKey;
import me.bellalio.serverlistplus.core.model.Store;

/**
 * Schema upgrades of the stored JSON, applied as a fixed linear chain so an old file arrives in the current shape.
 */
final class Migrations {
	private Migrations() {}

	/**
	 * Upgrades {@code root} from {@code fromVersion} to version 4, one step at a time. A file from a newer version is
	 * returned untouched.
	 */
	static JsonObject upgrade(JsonObject root, int fromVersion) {
		// Each step expects the shape left by the step before it, so the steps must run in
		// ascending order without gaps. A negative fromVersion reaches the default branch and
		// throws.
		for (int version = fromVersion; version < Store.CURRENT_VERSION; version++) {
			switch (version) {
				// Step N→N+1: transforms the N shape into the N+1 shape.
				case 0 -> {/* no structural change; only the stored version is stamped further down */}
				case 1 -> pinPerTab(root);
				case 2 -> severalFolders(root);
				case 3 -> activityPerAddress(root);
				default -> throw new IllegalStateException("No migration from version " + version);
			}
		}
		// Version 4 is only stamped when at least one step ran. A newer file keeps its own
		// version.
		if (fromVersion < Store.CURRENT_VERSION) {root.addProperty("version", Store.CURRENT_VERSION);}
		return root;
	}

	/**
	 * Moves `"servers.<key>.lastPlayed"/"playtimeMs"` into a new top-level `"activity"` keyed by address, keeping the
	 * larger value when several servers share an address.
	 */
	private static void activityPerAddress(JsonObject root) {
		if (!(root.get("servers") instanceof JsonObject servers)) {return;}
		JsonObject activity = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : servers.entrySet()) {
			if (!(entry.getValue() instanceof JsonObject server)) {continue;}
			// Both fields are removed even when they are skipped below, so no server entry keeps
			// the old activity fields.
			long lastPlayed = asLong(server.remove("lastPlayed"));
			long playtime = asLong(server.remove("playtimeMs"));
			// A server with neither value positive creates no activity record.
			if (lastPlayed <= 0 && playtime <= 0) {continue;}
			String address = ServerKey.address(entry.getKey());
			// Several server keys can map to one address. Each field keeps its own maximum, so
			// lastPlayed 100 and 50 give 100 even when the playtimes come from different servers.
			JsonObject record = activity.get(address) instanceof JsonObject existing ? existing : new JsonObject();
			record.addProperty("lastPlayed", Math.max(lastPlayed, asLong(record.get("lastPlayed"))));
			record.addProperty("playtimeMs", Math.max(playtime, asLong(record.get("playtimeMs"))));
			activity.add(address, record);
		}
		root.add("activity", activity);
	}

	private static long asLong(JsonElement element) {
		try {
			// Missing, non-primitive or non-numeric values read as 0, which the callers treat as
			// absent.
			return element != null && element.isJsonPrimitive() ? element.getAsLong() : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** `"folderId"` (a single id) becomes `"folderIds"` (an array containing it). */
	private static void severalFolders(JsonObject root) {
		if (!(root.get("servers") instanceof JsonObject servers)) {return;}
		for (Map.Entry<String, JsonElement> entry : servers.entrySet()) {
			if (!(entry.getValue() instanceof JsonObject server)) {continue;}
			JsonElement folder = server.remove("folderId");
			// The old field is removed before this check, so a non-primitive folderId is dropped
			// and no folderIds is written.
			if (folder == null || !folder.isJsonPrimitive()) {continue;}
			JsonArray folders = new JsonArray();
			folders.add(folder.getAsString());
			server.add("folderIds", folders);
		}
	}

	/**
	 * Pin on {@code "pinned": true} becomes pin on {@code "pinnedTabs": ["all", <folder>]}; the old favorites view
	 * settings are dropped.
	 */
	private static void pinPerTab(JsonObject root) {
		if (root.get("servers") instanceof JsonObject servers) {
			for (Map.Entry<String, JsonElement> entry : servers.entrySet()) {
				if (!(entry.getValue() instanceof JsonObject server)) {continue;}
				JsonElement pinned = server.remove("pinned");
				// Only a true pin becomes pinnedTabs. A false or malformed value is simply
				// removed.
				if (pinned == null || !pinned.isJsonPrimitive() || !pinned.getAsBoolean()) {continue;}
				JsonArray tabs = new JsonArray();
				tabs.add("all");
				// folderId still holds a single id at this step. It is turned into folderIds by
				// the next step.
				if (server.get("folderId") instanceof JsonElement folder && folder.isJsonPrimitive()) {
					tabs.add(folder.getAsString());
				}
				server.add("pinnedTabs", tabs);
			}
		}
		if (root.get("view") instanceof JsonObject view) {
			view.remove("favoritesHidden");
			view.remove("favoritesStyle");
		}
	}
}
