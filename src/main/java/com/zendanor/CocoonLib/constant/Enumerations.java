/*
 * Groups plain enums for alarm and device settings; they carry no values or methods, so each
 * constant is identified only by its name and ordinal.
 */
package com.zendanor.CocoonLib.constant;

public interface Enumerations {

  // For DSDAlarm

  public enum DSDAlarmType { DSDAlarmTypeNap, DSDAlarmTypeNormal };

  /**
   * None comes first, so the weekdays take ordinals 1 (Mon) through 7 (Sun); inserting a constant
   * would shift every later ordinal.
   */
  public enum DSDAlarmRepeatWeeksType {
    DSDAlarmRepeatWeeksTypeNone, DSDAlarmRepeatWeeksTypeMon, DSDAlarmRepeatWeeksTypeTue, DSDAlarmRepeatWeeksTypeWed, DSDAlarmRepeatWeeksTypeThu, DSDAlarmRepeatWeeksTypeFri, DSDAlarmRepeatWeeksTypeSat, DSDAlarmRepeatWeeksTypeSun
  };

  /**
   * Ordinals run from OFF at 0 to 30 min at 4, so an ordinal does not scale with the minutes in
   * the names.
   */
  public enum DSDSnoozeTimes {
    DSDSnoozeTime_OFF, DSDSnoozeTime_5min, DSDSnoozeTime_10min, DSDSnoozeTime_15min, DSDSnoozeTime_30min
  };

  /**
   * Twelve ascending steps, from 5 min at ordinal 0 up to 180 min at ordinal 11.
   */
  public enum DSDNapTimes {
    // Napアラーム用
    DSDNapTIme_5min, DSDNapTime_10min, DSDNapTIme_20min, DSDNapTIme_30min, DSDNapTIme_40min0, DSDNapTIme_50min, DSDNapTIme_60min, DSDNapTIme_70min, DSDNapTIme_80min, DSDNapTIme_90min, DSDNapTIme_120min, DSDNapTIme_180min
  };

  public enum DSDIntervalTimes {
    DSDIntervalTime_0sec, DSDIntervalTime_5sec, DSDIntervalTime_10sec, DSDIntervalTime_20sec, DSDIntervalTime_30sec
  };

  /**
   * The unsuffixed DSDInternetRadio comes first at ordinal 0, followed by the numbered entries _0
   * to _5 at ordinals 1 to 6.
   */
  public enum DSDInternetRadios {
    DSDInternetRadio, DSDInternetRaido_0, DSDInternetRaido_1, DSDInternetRaido_2, DSDInternetRaido_3, DSDInternetRaido_4, DSDInternetRaido_5
  };


  // For DSDSetting

  public enum DSDDeviceDisplayIntensityLevel { DSDDeviceDisplayIntensityLevelBRI, DSDDeviceDisplayIntensityLevelDIM, DSDDeviceDisplayIntensityLevelDAR, DSDDeviceDisplayIntensityLevelOFF };

  public enum DSDDeviceLanguageType { DSDDeviceLanguageTypeENG, DSDDeviceLanguageTypeSPA, DSDDeviceLanguageTypeFRA, DSDDeviceLanguageTypeGER, DSDDeviceLanguageTypeDUT, DSDDeviceLanguageTypeRUS, DSDDeviceLanguageTypeITA, DSDDeviceLanguageTypeDEU, DSDDeviceLanguageTypeCHI, DSDDeviceLanguageTypeJPN };

  public enum Type { TypeDSD500Black, TypeDSD500White, TypeDSD300Default, TypeMS700Default };

  public enum DSDVolumeType { DSDVolumeTypeMin, DSDVolumeTypeMax, DSDVolumeTypeStart, DSDVolumeTypeEnd, DSDVolumeTypeCurrent };

  /**
   * Thirteen constants: the unsuffixed IRADIO sits at ordinal 2 ahead of IRADIO_0 to IRADIO_6, and
   * SERVER, USB and AIRPLAY follow at ordinals 10 to 12.
   */
  public enum DSDInputSourceType { DSDInputSourceTypeIDEVICE, DSDInputSourceTypeAUX, DSDInputSourceTypeIRADIO, DSDInputSourceTypeIRADIO_0, DSDInputSourceTypeIRADIO_1, DSDInputSourceTypeIRADIO_2, DSDInputSourceTypeIRADIO_3, DSDInputSourceTypeIRADIO_4, DSDInputSourceTypeIRADIO_5, DSDInputSourceTypeIRADIO_6, DSDInputSourceTypeSERVER, DSDInputSourceTypeUSB, DSDInputSourceTypeAIRPLAY };

  public enum DSDPlayBackRepeatMode { DSDPlayBackRepeatModeNone, DSDPlayBackRepeatModeAll, DSDPlayBackRepeatModeOne };

  public enum DSDPlayBackShuffleMode { DSDPlayBackShuffleModeOff, DSDPlayBackShuffleModeOn };


}
