package me.bellalio.serverlistplus.core.storage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import me.bellalio.serverlistplus.core.model.Store;

/**
 * The store's JSON file. Gson reads and writes the model classes' own fields; a file of an older version is upgraded
 * by {@link Migrations} before it is read.
 */
public final class JsonStore {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private final Path file;

	public JsonStore(Path file) {
		this.file = file;
	}

	public Path file() {
		return file;
	}

	/** Where a copy of an unreadable file is kept, beside it. */
	public Path backupFile() {
		// For a file named store.json this gives store.json.bak in the same folder.
		return file.resolveSibling(file.getFileName() + ".bak");
	}

	/** Writes the store, creating the folder when it is missing. */
	public void save(Store store) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, GSON.toJson(store), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the store. A missing file gives an empty store; one that is not readable JSON is copied to
	 * {@link #backupFile()} and gives an empty store. Only a file of a newer version is not writable.
	 *
	 * @throws IOException when the file or its backup cannot be accessed
	 */
	public LoadResult load() throws IOException {
		if (!Files.exists(file)) {
			return new LoadResult(new Store(), true, Status.MISSING);
		}
		// Bytes that are not UTF-8 are decoded as replacement characters, so such a file fails as
		// JSON below instead of as a read error.
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		JsonObject root;
		try {
			// Anything but an object is as unreadable as broken JSON: getAsJsonObject throws
			// IllegalStateException for it.
			root = JsonParser.parseString(text).getAsJsonObject();
			// A version that is missing, a string or not a number counts as 0, the oldest, so such
			// a file is run through every migration.
			int version = root.get("version") instanceof JsonPrimitive number && number.isNumber() ? number.getAsInt() : 0;
			if (version <= Store.CURRENT_VERSION) {
				// A negative version makes upgrade throw IllegalStateException, caught below.
				boolean migrated = version < Store.CURRENT_VERSION;
				Store store = GSON.fromJson(migrated ? Migrations.upgrade(root, version) : root, Store.class);
				store.sanitize();
				return new LoadResult(store, true, migrated ? Status.MIGRATED : Status.LOADED);
			}
		} catch (JsonParseException | IllegalStateException e) {
			// The copy is made before an empty, writable store is returned, so a later save cannot
			// lose the unreadable content; each new failure replaces the previous backup.
			Files.copy(file, backupFile(), StandardCopyOption.REPLACE_EXISTING);
			return new LoadResult(new Store(), true, Status.CORRUPT);
		}
		// A newer file is read as far as its fields match this version's; one that does not map
		// at all still leaves the file alone.
		Store store;
		try {
			// root is always set here: only a version above the current one falls through the try.
			store = GSON.fromJson(root, Store.class);
		} catch (JsonParseException e) {
			store = new Store();
		}
		// Every path that reads the file sanitizes the store before returning it.
		store.sanitize();
		// Not writable, so this version never saves over fields it does not know.
		return new LoadResult(store, false, Status.NEWER_VERSION);
	}

	/** What {@link #load()} found. */
	public enum Status {
		/** No file yet: an empty store. */
		MISSING,
		/** A file of the current version. */
		LOADED,
		/** A file of an older version, upgraded by {@link Migrations}. */
		MIGRATED,
		/** A file of a newer version: read as far as it goes, and not to be written. */
		NEWER_VERSION,
		/** Not readable JSON: the file was copied to the backup and an empty store is used. */
		CORRUPT
	}

	/**
	 * @param store    the loaded store, sanitized
	 * @param writable whether saving may replace the file
	 * @param status   what was found
	 */
	public record LoadResult(Store store, boolean writable, Status status) {
	}
}
