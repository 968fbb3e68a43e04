/*
 * Holds one alarm or nap record and maps its settings to picker positions and display strings. The
 * fields are the time of day in minutes since midnight, the sound source, a weekday repeat mask,
 * snooze and interval settings, volumes, status and type. The nested Query class reads and writes
 * these records through the content resolver at LocalData.Alarm.CONTENT_URI. Its createItem reads
 * columns by position, so it depends on the column order in PROJECTION. The minute-matching
 * lookups order rows by type descending, so nap rows (type 1) come before alarms, then by newest
 * update. A static 12-hour flag, shared by every instance, chooses the time string format.
 */
package com.zendanor.Cocoon.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.iradio.IradioRoot;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.CocoonLib.provider.LocalData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmBean implements Serializable, Parcelable {

	/**
	 * -1 marks a bean with no stored row, so Query.update finds no match for _id -1 and inserts a
	 * row without an _id value.
	 */
	private int mAlarmID = -1;
	private boolean mIsEnable;
	/**
	 * Minutes since midnight, hour * 60 + minute, so 7:30 is 450.
	 */
	private int mTimeMin;
	/**
	 * One of TYPE_DEFAULT_SOUND, TYPE_PRESET1 to TYPE_PRESET6 or TYPE_IRADIO;
	 * getSourceType(Context, SourceName) throws on any other value.
	 */
	private int mSourceType = 0;
	/**
	 * Read by getSourceType(Context, SourceName) only when the source type is TYPE_IRADIO.
	 */
	private int mIRadioID;
	/**
	 * Bit mask of WEEK_* flags; every reader in this class masks it with WEEK_ALL first.
	 */
	private int mRepeat;
	/**
	 * Minutes. Must be 0, 5, 10, 15 or 30, or getSnoozeIdx throws; the snooze queries only select
	 * rows where this is above 0.
	 */
	private int mSnoozeTime;
	private String mNote;
	private int mStartVolume = -1;
	private int mEndVolume = -1;
	private int mIntervalTime;
	private int mAlarmStatus;
	private int mType;
	/**
	 * Minute of day when the pending snooze is due; getSnoozeAlarm, clearOldSnoozeAlarm and
	 * getValidNap compare it with the current minute of day.
	 */
	private int mLastSnoozeMin;
	/**
	 * Second sort key in the minute-matching queries, newest first.
	 */
	private long mLastUpdateTime;
	private boolean mIsDelete;
	/**
	 * Labels cached per instance on the first 12-hour getTimeStr call; index 0 is used before noon
	 * and index 1 from noon on.
	 */
	private String[] AMPM;

	public int getAlarmID() {
		return mAlarmID;
	}
	public void setAlarmID(int alarmID) {
		mAlarmID = alarmID;
	}

	public boolean isEnable() {
		return mIsEnable;
	}
	public void setEnable(boolean isEnable) {
		mIsEnable = isEnable;
	}
	/**
	 * Maps the stored minutes 5, 10, 20 through 90 in steps of 10, then 120 and 180, onto
	 * positions 0 to 11, so 120 gives 10. Any other value throws, including a time of day such as
	 * 450.
	 */
	public int getTimeIdx() {
		int index;
		switch (getTime()) {
		case 5:
			index = 0;
			break;
		case 10:
			index = 1;
			break;
		case 20:
			index = 2;
			break;
		case 30:
			index = 3;
			break;
		case 40:
			index = 4;
			break;
		case 50:
			index = 5;
			break;
		case 60:
			index = 6;
			break;
		case 70:
			index = 7;
			break;
		case 80:
			index = 8;
			break;
		case 90:
			index = 9;
			break;
		case 2 * 60:
			index = 10;
			break;
		case 3 * 60:
			index = 11;
			break;
		default:
			throw new RuntimeException("AlarmBean#getTimeIdx " + getTime());
		}
		return index;

	}

	public int getTime() {
		return mTimeMin;
	}

	/**
	 * Shared by every instance and by both getTimeStr overloads; false, meaning 24-hour output,
	 * until setEnabled12HourFormat sets it.
	 */
	private static boolean sIs12HourFormat;

	public static void setEnabled12HourFormat(Context context, boolean state){
		sIs12HourFormat = state;
	}

	public static boolean isEnabled12HourFormat(){
		return sIs12HourFormat;
	}


	/**
	 * The label array is loaded from resources only when 12-hour output is on, and only once per
	 * instance.
	 */
	public String getTimeStr(Context context) {
		if(sIs12HourFormat == false){
			return getTimeStrFor24Hour(getTimeHour(), getTimeMin());
		}else {
			if(AMPM == null) {
				AMPM = context.getResources().getStringArray(R.array.S14_picker_12h);
			}
			return getTimeStrFor12Hour(getTimeHour(), getTimeMin(), AMPM);
		}
	}

	/**
	 * Takes the labels from the caller, as a static method has no instance cache.
	 */
	public static String getTimeStr(int hour, int minute, String[] AMPM) {
		if(sIs12HourFormat == false){
			return getTimeStrFor24Hour(hour, minute);
		}else {
			return getTimeStrFor12Hour(hour, minute, AMPM);
		}
	}

	/**
	 * Hour 0 becomes 12 with AMPM[0], hour 12 stays 12 with AMPM[1], and 13 becomes 1; so 13:05
	 * gives "01:05 " followed by AMPM[1].
	 */
	private static String getTimeStrFor12Hour(int hour, int minute, String[] AMPM) {
		if (hour >= 12) {
			if(hour != 12) hour = hour - 12;
			return String.format("%02d:%02d %s", hour, minute, AMPM[1]);
		} else {
			if(hour == 0) hour = 12;
			return String.format("%02d:%02d %s", hour, minute, AMPM[0]);
		}
	}

	private static String getTimeStrFor24Hour(int hour, int minute){
		return String.format("%02d:%02d", hour, minute);
	}

	/**
	 * With 450 stored, this gives 7 and getTimeMin gives 30.
	 */
	public int getTimeHour() {
		return (mTimeMin / 60);
	}

	public int getTimeMin() {
		return (mTimeMin % 60);
	}

	/**
	 * No range check; createItem passes hour 0 and the stored minute count, so that value is kept
	 * unchanged.
	 */
	public void setTime(int hour, int min) {
		mTimeMin = hour * 60 + min;
	}

	/**
	 * Resolves the display name of the sound source: a fixed string for the default sound, a
	 * station looked up by getIRadioID for TYPE_IRADIO, or the matching preset name from sName.
	 */
	public String getSourceType(Context context, SourceName sName) {
		switch (getSourceType()) {
		case TYPE_DEFAULT_SOUND:
			return context.getResources().getString(R.string.T04_default_sound);
		case TYPE_IRADIO:
			return IradioRoot.Query.getRadioStation(context, getIRadioID()).getName();
		case TYPE_PRESET1:
			return sName.getiRadio1();
		case TYPE_PRESET2:
			return sName.getiRadio2();
		case TYPE_PRESET3:
			return sName.getiRadio3();
		case TYPE_PRESET4:
			return sName.getiRadio4();
		case TYPE_PRESET5:
			return sName.getiRadio5();
		case TYPE_PRESET6:
			return sName.getiRadio6();
		default:
			throw new RuntimeException("AlarmBean#getSourceType " + getSourceType());
		}
	}
	public static final int TYPE_DEFAULT_SOUND = 0;
	public static final int TYPE_PRESET1 = 1;
	public static final int TYPE_PRESET2 = 2;
	public static final int TYPE_PRESET3 = 3;
	public static final int TYPE_PRESET4 = 4;
	public static final int TYPE_PRESET5 = 5;
	public static final int TYPE_PRESET6 = 6;
	public static final int TYPE_IRADIO = 15;

	public int getSourceType() {
		return mSourceType;
	}

	public void setSourceType(int sourceType) {
		mSourceType = sourceType;
	}

	public int getIRadioID() {
		return mIRadioID;
	}

	public void setIRadioID(int iRadioID) {
		mIRadioID = iRadioID;
	}

	/**
	 * Returns m[8] for all seven days and m[7] for none. Otherwise it walks the mask from the
	 * Monday bit up and appends each set day's name with a trailing space. Mask 0x5 (MON | WED)
	 * gives m[0] + " " + m[2] + " ".
	 */
	public String getRepeat(Context context) {
		String[] m = context.getResources().getStringArray(R.array.T04_weeks);
		int repeat = getRepeat() & WEEK_ALL;
		if (repeat == WEEK_ALL) {
			return m[8];
		} else if (repeat == WEEK_NONE) {
			return m[7];
		} else {
			StringBuffer ret = new StringBuffer();
			for (int pos = 0; pos < m.length; pos++) {
				// Stops early once no day bits remain, so the loop reads at most seven names.
				if (repeat == WEEK_NONE) {
					break;
				}
				if ((repeat & 0x1) == 0x1) {
					ret.append(m[pos]).append(" ");
				}
				repeat = (repeat >> 1);
			}
			return ret.toString();
		}
	}

	/**
	 * True when any of the seven day bits is set.
	 */
	public boolean isRepeatOn() {
		return ((getRepeat() & WEEK_ALL) != 0);
	}

	/**
	 * dayOfWeek is a Calendar day constant. With all days or no days set, the answer comes before
	 * the switch, so an out-of-range day throws only for a partial mask.
	 */
	public boolean isRepeat(final int dayOfWeek) {
		int repeat = getRepeat() & WEEK_ALL;
		if (repeat == WEEK_ALL) {
			return true;
		} else if (repeat == WEEK_NONE) {
			return false;
		} else {
			boolean r = false;
			switch (dayOfWeek) {
			case Calendar.MONDAY:
				r = ((repeat & WEEK_MON) == WEEK_MON);
				break;
			case Calendar.TUESDAY:
				r = ((repeat & WEEK_TUE) == WEEK_TUE);
				break;
			case Calendar.WEDNESDAY:
				r = ((repeat & WEEK_WED) == WEEK_WED);
				break;
			case Calendar.THURSDAY:
				r = ((repeat & WEEK_THU) == WEEK_THU);
				break;
			case Calendar.FRIDAY:
				r = ((repeat & WEEK_FRI) == WEEK_FRI);
				break;
			case Calendar.SATURDAY:
				r = ((repeat & WEEK_SAT) == WEEK_SAT);
				break;
			case Calendar.SUNDAY:
				r = ((repeat & WEEK_SUN) == WEEK_SUN);
				break;
			default:
				throw new RuntimeException("AlarmBean#isRepeat " + dayOfWeek);
			}
			return r;
		}
	}

	/**
	 * Monday is bit 0 and Sunday bit 6, so WEEK_ALL is 0x7F. This bit order matches the label
	 * positions used by getRepeat(Context).
	 */
	public static final int WEEK_NONE = 0x0;
	public static final int WEEK_MON  = 0x1;
	public static final int WEEK_TUE  = 0x1 << 1;
	public static final int WEEK_WED  = 0x1 << 2;
	public static final int WEEK_THU  = 0x1 << 3;
	public static final int WEEK_FRI  = 0x1 << 4;
	public static final int WEEK_SAT  = 0x1 << 5;
	public static final int WEEK_SUN  = 0x1 << 6;
	public static final int WEEK_ALL =  WEEK_MON | WEEK_TUE
			| WEEK_WED | WEEK_THU | WEEK_FRI  | WEEK_SAT | WEEK_SUN;

	public int getRepeat() {
		return mRepeat;
	}

	public void setRepeat(int repeat) {
		mRepeat = repeat;
	}

	/**
	 * Picks the label at the position getSnoozeIdx returns, so an unlisted snooze time throws here
	 * too.
	 */
	public String getSnooze(Context context) {
		String[] m = context.getResources().getStringArray(R.array.T04_snooze_value);
		return m[getSnoozeIdx()];
	}

	/**
	 * Positions 0 to 4 store 0, 5, 10, 15 and 30 minutes, the reverse of getSnoozeIdx.
	 */
	public void setSnoozeIdx(final int snoozeIdx) {

		switch (snoozeIdx) {
		case 0:
			setSnoozeTime(0);
			break;
		case 1:
			setSnoozeTime(5);
			break;
		case 2:
			setSnoozeTime(10);
			break;

		case 3:
			setSnoozeTime(15);
			break;

		case 4:
			setSnoozeTime(30);
			break;

		default:
			throw new RuntimeException("AlarmBean#getSnooze " + getSnoozeTime());
		}
	}

	public int getSnoozeIdx() {
		int index;
		switch (getSnoozeTime()) {
		case 0:
			index = 0;
			break;
		case 5:
			index = 1;
			break;
		case 10:
			index = 2;
			break;

		case 15:
			index = 3;
			break;

		case 30:
			index = 4;
			break;

		default:
			throw new RuntimeException("AlarmBean#getSnooze " + getSnoozeTime());
		}
		return index;
	}

	public int getSnoozeTime() {
		return mSnoozeTime;
	}

	public void setSnoozeTime(int snoozeTime) {
		mSnoozeTime = snoozeTime;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		mNote = note;
	}


	public int getStartVolume() {
		return mStartVolume;
	}

	public void setStartVolume(int startVolume) {
		mStartVolume = startVolume;
	}

	public int getEndVolume() {
		return mEndVolume;
	}

	public void setEndVolume(int endVolume) {
		mEndVolume = endVolume;
	}

	/**
	 * Maps seconds 0, 5, 10, 20, 30 and 60 through 600 in whole minutes onto positions 0–14. Any
	 * other stored value throws.
	 */
	public int getIntervalIdx() {
		int index;
		switch (getIntervalTime()) {
		case 0:
			index = 0;
			break;
		case 5:
			index = 1;
			break;
		case 10:
			index = 2;
			break;

		case 20:
			index = 3;
			break;

		case 30:
			index = 4;
			break;


		// From here each position is the minute count plus 4, so 4 * 60 gives 8.
		case 1 * 60:
			index = 5;
			break;
		case 2 * 60:
			index = 6;
			break;

		case 3 * 60:
			index = 7;
			break;

		case 4 * 60:
			index = 8;
			break;


		case 5 * 60:
			index = 9;
			break;

		case 6 * 60:
			index = 10;
			break;

		case 7 * 60:
			index = 11;
			break;

		case 8 * 60:
			index = 12;
			break;


		case 9 * 60:
			index = 13;
			break;

		case 10 * 60:
			index = 14;
			break;

		default:
			throw new RuntimeException("AlarmBean#getIntervalIdx " + getIntervalTime());
		}
		return index;
	}
	public int getIntervalTime() {
		return mIntervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		mIntervalTime = intervalTime;
	}

	public int getAlarmStatus() {
		return mAlarmStatus;
	}

	public void setAlarmStatus(int alarmStatus) {
		mAlarmStatus = alarmStatus;
	}

	public boolean isPlay() {
		return mAlarmStatus == ALARM_PLAY;
	}

	public boolean isStop() {
		return mAlarmStatus == ALARM_STOP;
	}

	public boolean isSnoozeWait() {
		return mAlarmStatus == ALARM_SNOOZE_WAIT;
	}

	/**
	 * Values of the alarm_status column; the snooze queries select ALARM_SNOOZE_WAIT rows.
	 */
	public static final int ALARM_STOP = 0;
	public static final int ALARM_PLAY = 1;
	public static final int ALARM_SNOOZE_WAIT = 2;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public boolean isNap() {
		return mType == TYPE_NAP;
	}

	public boolean isAlarm() {
		return mType == TYPE_ALARM;
	}


	/**
	 * Values of the type column; getAlarm selects TYPE_ALARM rows and the nap methods select
	 * TYPE_NAP rows.
	 */
	public static final int TYPE_ALARM = 0;
	public static final int TYPE_NAP = 1;

	public int getLastSnoozeMin() {
		return mLastSnoozeMin;
	}

	public void setLastSnoozeMin(int lastSnoozeMin) {
		mLastSnoozeMin = lastSnoozeMin;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public boolean isDelete() {
		return mIsDelete;
	}

	public void setDelete(boolean isDelete) {
		mIsDelete = isDelete;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The whole object goes into the parcel through Java serialization, including the cached AMPM
	 * labels. The static 12-hour flag is not part of it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<AlarmBean> CREATOR = new Creator<AlarmBean>() {
		@Override
		public AlarmBean createFromParcel(Parcel source) {
			// Reads back the serialized object and casts it.
			return (AlarmBean) source.readSerializable();
		}

		@Override
		public AlarmBean[] newArray(int size) {
			return new AlarmBean[size];
		}
	};

	public static class Query {
		/**
		 * Column positions into PROJECTION; createItem reads by these numbers, so they must follow
		 * the array order.
		 */
		public static final int _ID = 0;
		public static final int ALARM_ENABLE = 1;
		public static final int ALARM_TIME = 2;
		public static final int SOURCE_TYPE = 3;
		public static final int IRADIO_ID = 4;
		public static final int REPEAT_FLAG = 5;
		public static final int SNOOZE_TIME = 6;
		public static final int NOTE = 7;
		public static final int START_VOLUME = 8;
		public static final int END_VOLUME = 9;
		public static final int INTERVAL_TIME = 10;
		public static final int ALARM_STATUS = 11;
		public static final int TYPE = 12;
		public static final int LAST_SNOOZE = 13;
		public static final int LAST_UPDATE_TIME = 14;
		/**
		 * The same names serve as column keys in update and in the selections below.
		 */
		public static final String[] PROJECTION = new String[] {
				"_id",
				"alarm_enable",
				"alarm_time",
				"source_type",
				"iradio_id",
				"repeat",
				"snooze_time",
				"note",
				"start_volume",
				"end_volume",
				"interval_time",
				"alarm_status",
				"type",
				"last_snooze",
				"last_update_time",
		};

		/**
		 * The cursor must sit on a row of a query made with PROJECTION.
		 */
		public static AlarmBean createItem(Cursor c) {
			AlarmBean
			b = new AlarmBean();

			b.setAlarmID(c.getInt(AlarmBean.Query._ID));
			b.setEnable(isBoolean(c.getInt(AlarmBean.Query.ALARM_ENABLE)));
			// Hour 0 makes setTime store the column value as the full minute count.
			b.setTime(0, c.getInt(AlarmBean.Query.ALARM_TIME));
			b.setSourceType(c.getInt(AlarmBean.Query.SOURCE_TYPE));
			b.setIRadioID(c.getInt(AlarmBean.Query.IRADIO_ID));
			b.setRepeat(c.getInt(AlarmBean.Query.REPEAT_FLAG));
			b.setSnoozeTime(c.getInt(AlarmBean.Query.SNOOZE_TIME));
			b.setNote(c.getString(AlarmBean.Query.NOTE));
			b.setStartVolume(c.getInt(AlarmBean.Query.START_VOLUME));
			b.setEndVolume(c.getInt(AlarmBean.Query.END_VOLUME));
			b.setIntervalTime(c.getInt(AlarmBean.Query.INTERVAL_TIME));
			b.setAlarmStatus(c.getInt(AlarmBean.Query.ALARM_STATUS));
			b.setType(c.getInt(AlarmBean.Query.TYPE));
			b.setLastSnoozeMin(c.getInt(AlarmBean.Query.LAST_SNOOZE));
			b.setLastUpdateTime(c.getLong(AlarmBean.Query.LAST_UPDATE_TIME));
			return b;
		}

		/**
		 * Stores the bean as a row keyed by its id. It first queries for the id, then updates that
		 * row if found or inserts a new one otherwise. Every column except _id is written each
		 * time.
		 */
		public static void update(Context context, AlarmBean bean) {
			Uri uri = LocalData.Alarm.CONTENT_URI;
			String[] projection = new String[] {
					"_id"
			};
			String[] selectionArgs = new String[] {
					String.valueOf(bean.getAlarmID())
			};
			Cursor c = context.getContentResolver().query(uri, projection,
					"_id" + "=?", selectionArgs, null);
			ContentValues v = new ContentValues();
			v.put("alarm_enable", bean.isEnable());
			v.put("alarm_time", bean.getTime());
			v.put("source_type", bean.getSourceType());
			v.put("iradio_id", bean.getIRadioID());
			v.put("repeat", bean.getRepeat());
			v.put("snooze_time", bean.getSnoozeTime());
			v.put("note", bean.getNote());
			v.put("start_volume", bean.getStartVolume());
			v.put("end_volume", bean.getEndVolume());
			v.put("interval_time", bean.getIntervalTime());
			v.put("alarm_status", bean.getAlarmStatus());
			v.put("type", bean.getType());
			v.put("last_snooze", bean.getLastSnoozeMin());
			v.put("last_update_time", bean.getLastUpdateTime());
			if (c.moveToFirst()) {
				context.getContentResolver().update(uri, v, "_id" + "=?", selectionArgs);
			} else {
				context.getContentResolver().insert(uri, v);
			}
			// The probe cursor is closed only after the write.
			c.close();
		}

		/**
		 * Deletes the row with the bean's id, only if the probe query finds it.
		 */
		public static void delete(Context context, AlarmBean bean) {
			Uri uri = LocalData.Alarm.CONTENT_URI;
			String[] projection = new String[] {
					"_id"
			};
			String[] selectionArgs = new String[] {
					String.valueOf(bean.getAlarmID())
			};
			Cursor c = context.getContentResolver().query(uri, projection,
					"_id" + "=?", selectionArgs, null);
			if (c.moveToFirst()) {
				context.getContentResolver().delete(uri, "_id" + "=?", selectionArgs);
			}
			c.close();
		}



		/**
		 * Returns every enabled row whose alarm_time equals the current minute of day, so 07:30
		 * queries for "450". The weekday mask is not part of the selection.
		 */
		public static List<AlarmBean> getWakeUpAlarm(Context context, Calendar now) {
			List<AlarmBean> list = new ArrayList<AlarmBean>();
			// "1" matches the enabled value, the only value isBoolean reads as true.
			String[] selectionArgs = new String[] {
					"1",
					String.valueOf(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)),

			};
			Uri uri = LocalData.Alarm.CONTENT_URI;
			Cursor c = context.getContentResolver().query(uri, PROJECTION,
					"alarm_enable" + " = ? "
							+ " AND "
							+ "alarm_time" + " = ?",
							selectionArgs, "type" + " DESC" + ", " + "last_update_time" + " DESC");
			if (c.moveToFirst()) {
				do {
					list.add(Query.createItem(c));
				} while (c.moveToNext());
			}
			c.close();
			return list;
		}


		/**
		 * Returns the first enabled, snooze-waiting row with a snooze time above 0 whose pending
		 * snooze minute equals now, naps first and then newest. Returns null when none matches.
		 */
		public static AlarmBean getSnoozeAlarm(Context context, Calendar now) {
			AlarmBean bean = null;
			String[] selectionArgs = new String[] {
					"1",
					"0",
					String.valueOf(ALARM_SNOOZE_WAIT),
			};
			Uri uri = LocalData.Alarm.CONTENT_URI;
			Cursor c = context.getContentResolver().query(uri, PROJECTION,
					"alarm_enable" + " = ? "
							+ " AND "
							+  "snooze_time" + " > ? "
							+ " AND "
							+ "alarm_status"  + " = ?",
							selectionArgs, "type" + " DESC" + ", " + "last_update_time" + " DESC");
			if (c.moveToFirst()) {
				do {
					AlarmBean item = Query.createItem(c);
					if (item.getLastSnoozeMin() == (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))) {
						bean = item;
						break;
					}
				} while (c.moveToNext());
			}
			c.close();
			return bean;
		}

		/**
		 * Stops stale snoozes. Rows are collected while the cursor is open and written back after
		 * it is closed; each write goes through update, which re-queries by id.
		 */
		public static void clearOldSnoozeAlarm(Context context, Calendar now) {
			String[] selectionArgs = new String[] {
					"1",
					"0",
					String.valueOf(ALARM_SNOOZE_WAIT),
			};
			Uri uri = LocalData.Alarm.CONTENT_URI;
			Cursor c = context.getContentResolver().query(uri, PROJECTION,
					"alarm_enable" + " = ? "
							+ " AND "
							+  "snooze_time" + " > ? "
							+ " AND "
							+ "alarm_status"  + " = ?",
							selectionArgs, "type" + " DESC" + ", " + "last_update_time" + " DESC");
			List<AlarmBean> list = new ArrayList<AlarmBean>();
			if (c.moveToFirst()) {
				do {
					AlarmBean bean = Query.createItem(c);
					// A snooze due in the current minute is stopped as well as older ones. Run
					// this after getSnoozeAlarm in the same minute, or that call finds nothing. A
					// snooze is at most 30 minutes ahead, so one due within the next hour, also
					// past midnight, is kept.
					int ahead = (bean.getLastSnoozeMin() - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) + 24 * 60) % (24 * 60);
					// Now 1430 (23:50): a snooze at 5 gives 15 and is kept, while one at 1400
					// gives 1410 and is stopped.
					if (ahead == 0 || ahead > 60) {
						list.add(bean);
					}
				} while (c.moveToNext());
			}
			c.close();
			for (AlarmBean oldSnoozAlarm : list) {
				oldSnoozAlarm.setAlarmStatus(ALARM_STOP);
				update(context, oldSnoozAlarm);
			}
		}

		/* select * from alarm where type = 0 order by _id DESC; */
		public static List<AlarmBean> getAlarm(Context context) {
			List<AlarmBean> list = new ArrayList<AlarmBean>();
			String[] selectionArgs = new String[] {
					String.valueOf(AlarmBean.TYPE_ALARM)
			};
			Uri uri = LocalData.Alarm.CONTENT_URI;
			Cursor c = context.getContentResolver().query(uri, PROJECTION,
					"type" + "=?", selectionArgs, "_id" + " DESC");
			if (c.moveToFirst()) {
				do {
					list.add(Query.createItem(c));
				} while (c.moveToNext());
			}
			c.close();
			return list;
		}

		/**
		 * Looks up the stored row with the given bean's id. Returns null for a null argument or no
		 * match; if several rows matched, the last one read would be kept.
		 */
		public static AlarmBean getAlarm(Context context, AlarmBean alarm) {
			AlarmBean bean = null;
			if (alarm != null) {
				String[] selectionArgs = new String[] {
						String.valueOf(alarm.getAlarmID())
				};
				Uri uri = LocalData.Alarm.CONTENT_URI;
				Cursor c = context.getContentResolver().query(uri, PROJECTION,
						"_id" + "=?", selectionArgs, "_id" + " DESC");
				if (c.moveToFirst()) {
					do {
						bean = Query.createItem(c);
					} while (c.moveToNext());
				}
				c.close();
			}
			return bean;
		}

		/**
		 * Removes every nap row at once, after a probe query confirms at least one exists.
		 */
		public static void deleteNap(Context context) {
			Uri uri = LocalData.Alarm.CONTENT_URI;
			String[] projection = new String[] {
					"_id"
			};
			String[] selectionArgs = new String[] {
					String.valueOf(AlarmBean.TYPE_NAP)
			};
			Cursor c = context.getContentResolver().query(uri, projection,
					"type" + "=?", selectionArgs, null);
			if (c.moveToFirst()) {
				context.getContentResolver().delete(uri, "type" + "=?", selectionArgs);
			}
			c.close();
		}

		/* select * from alarm where type = 1; */
		public static AlarmBean getNap(Context context) {
			AlarmBean bean = null;
			String[] selectionArgs = new String[] {
					String.valueOf(AlarmBean.TYPE_NAP)
			};
			Uri uri = LocalData.Alarm.CONTENT_URI;
			Cursor c = context.getContentResolver().query(uri, PROJECTION,
					"type" + "=?", selectionArgs, "_id" + " DESC");
			if (c.moveToFirst()) {
				do {
					bean = Query.createItem(c);
				} while (c.moveToNext());
			}
			c.close();
			return bean;
		}

		/**
		 * Returns minutes from now until the nap fires, or until its pending snooze while
		 * snooze-waiting. It is negative once that minute has passed and -1 when there is no nap.
		 * Nap at 810, now 790: 20; nap at 3, now 1438: 5.
		 */
		public static int getValidNap(Context context) {
			AlarmBean nap = Query.getNap(context);
			if (nap == null) return -1;
			Calendar now = Calendar.getInstance();
			int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60  + now.get(Calendar.MINUTE);
			// Times up to 12 hours past stay negative, so a nap due 10 minutes ago gives -10
			// rather than 1430.
			int time = nap.getTime() - nowMin;
			if (nap.isSnoozeWait()) {
				time = nap.getLastSnoozeMin() - nowMin;
			}
			// A nap or snooze due after midnight is stored as minutes of the next day.
			if (time < -12 * 60) time += 24 * 60;
			return time;
		}

		/**
		 * Only exactly 1 reads as true; 0 and every other value read as false.
		 */
		private static boolean isBoolean(int v) {
			if (v == 1) {
				return true;
			} else {
				return false;
			}
		}

	}
}
