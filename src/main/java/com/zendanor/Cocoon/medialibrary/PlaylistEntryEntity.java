/*
 * Keeps an editable in-memory copy of one playlist's entries, each entity wrapping a row read from
 * a cursor, where a negative entry number means deleted. append fills the list and numbers rows
 * that have no stored id. move and markDeleted change positions. retain drops unsaved deleted
 * rows, sorts the rest and renumbers them from 0. getChangeset then gives the values to write back
 * for each entry. getCount with countDeleted, and append with includeDeleted, treat the last
 * element as holding the highest number, which is the order retain leaves.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlaylistEntryEntity {
	/**
	 * Column kinds that append picks by column name; a TYPE_IGNORE column is not copied into the
	 * entity.
	 */
	private static final int TYPE_IGNORE = 0;
	private static final int TYPE_INTEGER = 1;
	private static final int TYPE_LONG = 2;
	private static final int TYPE_STRING = 3;

	/**
	 * Sorts by current number, so deleted entries (-1) come before all live ones. Under retain
	 * only stored entries can still be deleted here, and those had an entry_number of 0 or more
	 * when built, so the value read from mOriginal is present.
	 */
	private static final Comparator<PlaylistEntryEntity> sComparator = new Comparator<PlaylistEntryEntity>() {
		@Override
		public int compare(PlaylistEntryEntity lhs, PlaylistEntryEntity rhs) {
			int leftEntryNumber = lhs.mEntryNumber;
			int rightEntryNumber = rhs.mEntryNumber;
			// Deleted entries are ordered among themselves by their original entry number.
			if ((leftEntryNumber < 0) && (rightEntryNumber < 0)) {
				int leftOriginalEntryNumber = lhs.mOriginal.getAsInteger("entry_number");
				int rightOriginalEntryNumber = rhs.mOriginal.getAsInteger("entry_number");
				return leftOriginalEntryNumber - rightOriginalEntryNumber;
			}
			return leftEntryNumber - rightEntryNumber;
		}
	};

	/**
	 * With countDeleted the result is the last element's number plus one: a last number of 4 gives
	 * 5, and a deleted last element gives 0. Otherwise live entries are counted one by one.
	 */
	public static int getCount(final List<PlaylistEntryEntity> entityList,
			final boolean countDeleted) {
		if (entityList.isEmpty()) {
			return 0;
		}

		if (countDeleted) {
			PlaylistEntryEntity last = entityList.get(entityList.size() - 1);
			return (last.isDeleted()) ? 0 : last.getEntryNumber() + 1;
		}

		int count = 0;
		for (PlaylistEntryEntity entry: entityList) {
			count += (entry.isDeleted()) ? 0 : 1;
		}
		return count;
	}

	public static void append(final List<PlaylistEntryEntity> entityList,
			final Cursor cursor, final String[] sortBy, final boolean includeDeleted) {
		// Each column's kind is decided once by name, so appendOneEntry copies values without
		// comparing names on every row.
		final int COLUMN_COUNT = cursor.getColumnCount();
		final String[] columnNames = new String[COLUMN_COUNT];
		final int[] columnTypes = new int[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columnNames[i] = cursor.getColumnName(i);
			String n = columnNames[i];
			if (("duration".equals(n)) ||
					("entry_number".equals(n))) {
				columnTypes[i] = TYPE_INTEGER;
			} else if (("_id".equals(n)) ||
					("playlist_id".equals(n))) {
				columnTypes[i] = TYPE_LONG;
			} else if (("server_udn".equals(n)) ||
					("object_id".equals(n)) ||
					("title".equals(n)) ||
					("artist".equals(n)) ||
					("album".equals(n)) ||
					("artwork_uri".equals(n))) {
				columnTypes[i] = TYPE_STRING;
			} else {
				columnTypes[i] = TYPE_IGNORE;
			}
		}

		// With includeDeleted the base is the last number clamped at 0, so an empty list starts
		// new entries at 1. Otherwise it is the highest live number, or -1 when there is none, so
		// the first new entry gets 0.
		int maxEntryNumber;
		if (includeDeleted) {
			maxEntryNumber = (entityList.isEmpty()) ? 0 : Math.max(0, entityList.get(entityList.size() - 1).mEntryNumber);
		} else {
			maxEntryNumber = -1;
			for (PlaylistEntryEntity entry : entityList) {
				if (! entry.isDeleted()) {
					maxEntryNumber = Math.max(maxEntryNumber, entry.mEntryNumber);
				}
			}
		}

		int entryNumber = maxEntryNumber + 1;
		if (sortBy == null) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				entryNumber = appendOneEntry(entityList, cursor, COLUMN_COUNT,
						columnNames, columnTypes, entryNumber);
			}
		} else {
			final int COLUMN_OBJECT_ID =
					cursor.getColumnIndex("object_id");
			// A later row with the same object_id replaces the earlier one. Ids in sortBy that the
			// cursor lacks are skipped, and an id listed twice appends its row twice.
			final HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				positionMap.put(cursor.getString(COLUMN_OBJECT_ID),
						Integer.valueOf(cursor.getPosition()));
			}
			for (String o : sortBy) {
				if (positionMap.containsKey(o)) {
					cursor.moveToPosition(positionMap.get(o));
					entryNumber = appendOneEntry(entityList, cursor, COLUMN_COUNT,
							columnNames, columnTypes, entryNumber);
				}
			}
		}
	}

	/**
	 * Only a new entity takes entryNumber, and the counter comes back one higher. A stored row
	 * keeps the number it was read with, and the counter comes back unchanged.
	 */
	private static int appendOneEntry(final List<PlaylistEntryEntity> entityList,
			final Cursor cursor, final int columnCount, final String[] columnNames,
			final int[] columnTypes, final int entryNumber) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnCount; i++) {
			String n = columnNames[i];
			switch (columnTypes[i]) {
			case TYPE_INTEGER:
				values.put(n, cursor.getInt(i));
				break;
			case TYPE_LONG:
				values.put(n, cursor.getLong(i));
				break;
			case TYPE_STRING:
				values.put(n, cursor.getString(i));
				break;
			}
		}
		PlaylistEntryEntity e = new PlaylistEntryEntity(values);
		entityList.add(e);
		if (e.isNew()) {
			e.mEntryNumber = entryNumber;
			return entryNumber + 1;
		}
		return entryNumber;
	}

	/**
	 * Returns the first match or null; -1 matches the first deleted entity.
	 */
	public static PlaylistEntryEntity find(final List<PlaylistEntryEntity> entityList,
			final int entryNumber) {
		for (PlaylistEntryEntity e : entityList) {
			if (entryNumber == e.mEntryNumber) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Walks backwards so that removals don't shift elements not yet visited. After sorting, live
	 * entries are numbered 0, 1, 2 with no gaps, and deleted ones stay at -1.
	 */
	public static void retain(final List<PlaylistEntryEntity> entityList) {
		for (int i = entityList.size(); i > 0; i--) {
			PlaylistEntryEntity e = entityList.get(i - 1);
			if (e.isNew() && e.isDeleted()) {
				entityList.remove(i - 1);
			}
		}
		Collections.sort(entityList, sComparator);
		int entryNumber = 0;
		for (PlaylistEntryEntity e : entityList) {
			if (! e.isDeleted()) {
				e.setEntryNumber(entryNumber++);
			}
		}
	}

	/**
	 * source and destination are entry numbers. For [0,1,2,3], move(1, 3) sets entry 1 to 3 and
	 * the entries at positions 2 and 3 to 1 and 2, then reorders the list to match. The result is
	 * consecutive only if the entries between the two positions were consecutive.
	 */
	public static void move(final List<PlaylistEntryEntity> entityList, final int source,
			final int destination) {
		if (source == destination) {
			return;
		}
		if ((source < 0) || (destination < 0)) {
			throw new InternalError();
		}

		int i = 0;
		int sourcePosition = -1;
		int destinationPosition = -1;
		for (PlaylistEntryEntity e : entityList) {
			final int entryNumber = e.mEntryNumber;
			if (source == entryNumber) {
				sourcePosition = i;
			}
			if (destination == entryNumber) {
				destinationPosition = i;
			}
			if ((sourcePosition >= 0) && (destinationPosition >= 0)) {
				break;
			}
			i++;
		}
		if (sourcePosition < 0) {
			throw new InternalError();
		}
		// An unknown destination number moves the entry to the last position.
		if (destinationPosition < 0) {
			destinationPosition = entityList.size() - 1;
		}

		entityList.get(sourcePosition).setEntryNumber(destination);
        int entryNumberIndex = source;
        int listIndex;
		if (sourcePosition < destinationPosition) {
	        for (listIndex = sourcePosition + 1; listIndex <= destinationPosition; listIndex++) {
	        	entityList.get(listIndex).setEntryNumber(entryNumberIndex++);
	        }
		} else {
	        entryNumberIndex = destination + 1;
	        for (listIndex = destinationPosition; listIndex <= sourcePosition - 1; listIndex++) {
	        	entityList.get(listIndex).setEntryNumber(entryNumberIndex++);
	        }
		}

		// The removal happens before the insert, so the entry lands at destinationPosition of the
		// shortened list, matching the renumbering in both directions.
		entityList.add(destinationPosition, entityList.remove(sourcePosition));
	}

	/**
	 * -1 when the row had no _id or no live number; any value of 0 or less makes the entity new.
	 */
	private final long mEntryId;
	private int mEntryNumber;
	private ContentValues mOriginal;

	/**
	 * cv is kept, not copied, and its _id is removed when there is no usable id, so a later
	 * getChangeset copy carries none.
	 */
	public PlaylistEntryEntity(final ContentValues cv) {
		mOriginal = cv;
		mEntryNumber =
				(cv.containsKey("entry_number")) ?
						cv.getAsInteger("entry_number") : -1;
		if ((mEntryNumber >= 0) && (cv.containsKey("_id"))) {
			mEntryId = cv.getAsLong("_id");
		} else {
			mEntryId = -1;
			mOriginal.remove("_id");
		}
	}

	public boolean isNew() {
		return mEntryId <= 0;
	}
	public boolean isDeleted() {
		return mEntryNumber < 0;
	}
	public void markDeleted() {
		mEntryNumber = -1;
	}
	public long getEntryId() {
		return mEntryId;
	}
	public int getEntryNumber() {
		return mEntryNumber;
	}
	public void setEntryNumber(final int value) {
		mEntryNumber = value;
	}
	public String getString(final String key) {
		return mOriginal.getAsString(key);
	}
	/**
	 * A key missing from the row yields a null Integer, and unboxing it throws
	 * NullPointerException.
	 */
	public int getInt(final String key) {
		if ("entry_number".equals(key)) {
			return mEntryNumber;
		}
		return mOriginal.getAsInteger(key);
	}

	/**
	 * mOriginal still holds the stored entry_number, which is compared here. A new entry sends all
	 * its columns; a stored one sends only entry_number.
	 */
	public ContentValues getChangeset() {
		if (isDeleted()) {
			return null;
		}
		ContentValues changeset;
		if (isNew()) {
			changeset = new ContentValues(mOriginal);
		} else if (mOriginal.getAsInteger("entry_number") ==
				mEntryNumber) {
			return null;
		} else {
			changeset = new ContentValues();
		}
		changeset.put("entry_number", mEntryNumber);
		return changeset;
	}
}
