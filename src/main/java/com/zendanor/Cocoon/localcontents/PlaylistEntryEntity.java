/*
 * Keeps an editable in-memory copy of one playlist's entries. Each entity holds the row values
 * read from a cursor plus a working entry number, and a negative number marks the entry as
 * deleted. append fills a list from a cursor, optionally reordered by object IDs, and gives
 * unsaved rows numbers after the existing ones. move and markDeleted change numbers in place.
 * retain drops unsaved deleted entries, then sorts and renumbers the rest from 0, after which
 * getChangeset gives each entry's values to write, or null.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistEntryEntity {
	/**
	 * カーソルから取り出す列の型
	 */
	private static final int TYPE_IGNORE  = 0;
	private static final int TYPE_INTEGER = 1;
	private static final int TYPE_LONG    = 2;
	private static final int TYPE_STRING  = 3;

	/*
	 * エントリー番号の順に並べる。
	 * 削除されたエントリー同士は、元のエントリー番号の順に並べる。
	 */
	private static final Comparator<PlaylistEntryEntity> sComparator = new Comparator<PlaylistEntryEntity>() {
		@Override
		public int compare(PlaylistEntryEntity lhs, PlaylistEntryEntity rhs) {
			// Deleted entries sort ahead of live ones because their numbers are negative. retain
			// removes unsaved deleted entries before sorting, so each pair of deleted entries
			// compared here was read with an entry_number value.
			int n0 = lhs.mEntryNumber;
			int n1 = rhs.mEntryNumber;
			if (n0 < 0 && n1 < 0) {
				/* 削除されたエントリー同士は、元の順序を保つ */
				return lhs.mOriginal.getAsInteger("entry_number") - rhs.mOriginal.getAsInteger("entry_number");
			}
			return n0 - n1;
		}
	};

	/**
	 * New-list mode takes the list as numbered 0, 1, 2 in order, so a last entry numbered 4 gives
	 * 5 and a deleted last entry gives 0. The other mode counts each entry that is not deleted.
	 */
	public static int getCount(List<PlaylistEntryEntity> inList, boolean newlistMode) {
		if (true == inList.isEmpty()) {
			return 0;
		}

		if (true == newlistMode) {
			/* 最後のエントリーの番号から件数を求める */
			PlaylistEntryEntity last = inList.get(inList.size() - 1);
			return true == last.isDeleted() ? 0 : last.getEntryNumber() + 1;
		} else {
			int count = 0;
			for (PlaylistEntryEntity entry : inList) {
				count += true == entry.isDeleted() ? 0 : 1;
			}
			return count;
		}
	}

	public static void append(List<PlaylistEntryEntity> outList, Cursor cursor, String[] sortKey, boolean newlistMode) {
		/*
		 * work for entry list creation
		 */
		int columnCount = cursor.getColumnCount();

		final String[] columNames = new String[columnCount];
		final int[] columnTypes = new int[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columNames[i] = cursor.getColumnName(i);

			String columnName = columNames[i];
			if ("duration".equals(columnName) || "entry_number".equals(columnName)) {
				columnTypes[i] = TYPE_INTEGER;
			} else if ("_id".equals(columnName) || "playlist_id".equals(columnName)) {
				columnTypes[i] = TYPE_LONG;
			} else if ("server_udn".equals(columnName) || "object_id".equals(columnName)
				|| "title".equals(columnName) || "artist".equals(columnName)
				|| "album".equals(columnName) || "artwork_uri".equals(columnName)) {
				columnTypes[i] = TYPE_STRING;
			} else {
				columnTypes[i] = TYPE_IGNORE;
			}
		}

		/*
		 * calculate initial entry number (must be greater than the last entry number)
		 */
		int entryNumber;
		// The start is one past the highest live number, or 0 when no entry is live.
		if (false == newlistMode) {
			entryNumber = -1;
			for (PlaylistEntryEntity entry : outList) {
				if (true == entry.isDeleted()) {
					continue;
				}
				if (entryNumber < entry.mEntryNumber) {
					entryNumber = entry.mEntryNumber;
				}
			}
		} else {
			// Only the last entry is read, and a negative number is clamped to 0, so a last number
			// of 3 makes the next new entry 4.
			entryNumber = outList.isEmpty() ? 0 : Math.max(0, outList.get(outList.size() - 1).mEntryNumber);
		}
		entryNumber++;

		/*
		 * build entry list
		 */
		if (null == sortKey) {
			cursor.moveToPosition(-1);

			while (cursor.moveToNext()) {
				entryNumber = appendOneEntry(outList, cursor, columnCount, columNames, columnTypes, entryNumber);
			}
		} else {
			final int objectIdColIdx = cursor.getColumnIndex("object_id");

			// Maps object_id to cursor row so rows come out in sortKey order. If two rows share an
			// object_id, the later row wins. Keys with no row are skipped, and a key repeated in
			// sortKey appends its row again.
			final Map<String, Integer> orderCache = new HashMap<String, Integer>();

			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				orderCache.put(cursor.getString(objectIdColIdx), cursor.getPosition());
			}

			for (String key : sortKey) {
				if (orderCache.containsKey(key)) {
					cursor.moveToPosition(orderCache.get(key));
					entryNumber = appendOneEntry(outList, cursor, columnCount, columNames, columnTypes, entryNumber);
				}
			}
		}
	}

	/**
	 * Copies only the typed columns of the current row. Unsaved rows take entryNumber and advance
	 * it, while saved rows keep their stored number and leave the counter unchanged.
	 */
	private static int appendOneEntry(List<PlaylistEntryEntity> outList, Cursor cursor,
		int columnCount, String[] columNames, int[] columnTypes, int entryNumber)
	{
		ContentValues map = new ContentValues();
		for (int i = 0; i < columnCount; i++) {
			String columnName = columNames[i];

			switch (columnTypes[i]) {
			case TYPE_INTEGER:
				map.put(columnName, cursor.getInt(i));
				break;
			case TYPE_LONG:
				map.put(columnName, cursor.getLong(i));
				break;
			case TYPE_STRING:
				map.put(columnName, cursor.getString(i));
				break;
			}
		}
		PlaylistEntryEntity obj = new PlaylistEntryEntity(map);
		outList.add(obj);

		/* 未保存のエントリーには新規に番号を割り当てる */
		if (true == obj.isNew()) {
			obj.mEntryNumber = entryNumber;
			entryNumber++;
		}

		return entryNumber;
	}

	/**
	 * Returns the first match or null; a negative argument can match a deleted entry.
	 */
	public static PlaylistEntryEntity find(List<PlaylistEntryEntity> searchList, int entryNumber) {
		for (PlaylistEntryEntity entry : searchList) {
			if (entryNumber == entry.mEntryNumber) {
				return entry;
			}
		}
		return null;
	}

	public static void retain(List<PlaylistEntryEntity> inList) {
		/* remove deleted entries that were never persisted */
		for (int i = inList.size(); 0 < i; i--) {
			PlaylistEntryEntity entry = inList.get(i - 1);

			if (false == entry.isNew()) {
				continue;
			}
			if (true == entry.isDeleted()) {
				inList.remove(i - 1);
			}
		}

		/* sort entries by entry number */
		Collections.sort(inList, sComparator);

		/* renumber entries */
		int entryNumber = 0;
		// Live entries get consecutive numbers in sorted order, e.g. 0, 2, 5 become 0, 1, 2.
		for (PlaylistEntryEntity entry : inList) {
			/* 削除されたエントリーには何もしない == 通し番号が付かないようにする */
			if (entry.isDeleted()) {
				continue;
			}

			entry.setEntryNumber(entryNumber);
			entryNumber++;
		}
	}

	/**
	 * Expects live entries numbered 0, 1, 2 in list order. On numbers 0 to 3, move(1, 3) sets the
	 * moved entry to 3 and the entries at indices 2 and 3 to 1 and 2. move(3, 1) sets the moved
	 * entry to 1 and indices 1 and 2 to 2 and 3.
	 */
	public static void move(List<PlaylistEntryEntity> mutableList, int from, int to) {
		if (from == to) {
			return;
		}
		if (0 > from || 0 > to) {
			/* マイナスのエントリ番号は削除済みのエントリを示す値なので、これを引数値として指定するのは不正 */
			throw new InternalError();
		}

		int index = 0;
		int f = -1;
		int t = -1;
		for (PlaylistEntryEntity entry : mutableList) {
			int number = entry.mEntryNumber;
			if (from == number) {
				f = index;
			}
			if (to == number) {
				t = index;
			}
			if (0 <= f && 0 <= t) {
				break;
			}
			index++;
		}

		if (0 > f) {
			/* 存在しない番号が指定された */
			throw new InternalError();
		}
		if (0 > t) {
			/* 移動先の番号が見つからない場合は末尾へ移動する */
			t = mutableList.size() - 1;
		}

		/*
		 * renumber
		 */
		PlaylistEntryEntity moved = mutableList.get(f);
		moved.setEntryNumber(to);

		if (f < t) {
			for (int i = f + 1; i <= t; i++) {
				mutableList.get(i).mEntryNumber = from;
				from++;
			}
		} else {
			to++;
			for (int i = t; i <= f - 1; i++) {
				mutableList.get(i).mEntryNumber = to;
				to++;
			}
		}

		// remove(f) shifts later indices down, so for f < t the entry lands after the one that was
		// at t, and for f > t it lands before it.
		mutableList.add(t, mutableList.remove(f));
	}

	/**
	 * entry_number here keeps the number as read, while mEntryNumber carries the working one.
	 */
	private ContentValues mOriginal;
	private final long mEntryId;
	private int mEntryNumber;

	public PlaylistEntryEntity(ContentValues original) {
		mOriginal = original;

		/* 番号の無いエントリーは保存されていない */
		mEntryNumber = original.containsKey("entry_number") ? original.getAsInteger("entry_number") : -1;

		// A row without an entry number counts as unsaved even with an _id, and dropping _id keeps
		// it out of getChangeset's values.
		if (0 > mEntryNumber || false == mOriginal.containsKey("_id")) {
			mEntryId = -1;
			mOriginal.remove("_id");
		} else {
			mEntryId = mOriginal.getAsLong("_id");
		}
	}
	public boolean isNew() {
		return 0 >= mEntryId;
	}

	public boolean isDeleted() {
		if (0 > mEntryNumber) {
			return true;
		} else {
			return false;
		}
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
	public void setEntryNumber(int entryNumber) {
		mEntryNumber = entryNumber;
	}

	public String getString(String key) {
		return (String) mOriginal.getAsString(key);
	}
	public int getInt(String key) {
		// Returns the working number, not the stored one. Any other key must be present, since a
		// missing value unboxes null and throws.
		if ("entry_number".equals(key)) {
			return mEntryNumber;
		}
		return (Integer) mOriginal.getAsInteger(key);
	}

	/**
	 * A new entry yields all copied columns plus its number. A saved entry yields only
	 * entry_number, and only when that number has changed.
	 */
	public ContentValues getChangeset() {
		if (true == isDeleted()) {
			return null;
		}

		ContentValues dest = null;
		if (true == isNew()) {
			dest = new ContentValues(mOriginal);
		} else {
			final int original = mOriginal.getAsInteger("entry_number");
			if (original == mEntryNumber) {
				return null;
			}

			dest = new ContentValues();
		}
		dest.put("entry_number", mEntryNumber);
		return dest;
	}

}
