/*
 * Names the XML tags that open a nesting level; each such name becomes part of the key of every
 * leaf stored beneath it. Matching is exact, so operation and Operation are separate entries, and
 * ShortcutControl also exists as a leaf name.
 */
package com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo;

enum ParentElement{
	Device_Info,
	DeviceCapabilities,
	Language,
	NetLink,
	ClockAdjust,
	SleepTimer,
	WakeupTimer,
	PartyMode,
	Version,
	BatteryMode,
	DeviceColor,
	Menu,
	SetupAssistant,
	LanguageSetup,
	operation,
	Clock,
	AllZonePower,
	AllZoneMute,
	Favorites,
	FavoriteStation,
	DeviceZoneCapabilities,
	Zone,
	Power,
	Volume,
	Mute,
	InputSource,
	SurroundMode,
	RestorerMode,
	ToneControl,
	Operation,
	Cursor,
	QuickSelect,
	TunerOperation,
	TunerType, 
	BDOperation,
	CDOperation,
	Dockperation,
	NetUsb,
	InternetRadio,
	MediaServer,
	Rhapsody,
	Pandora,
	Lastfm,
	Flicker,
	USB,
	iPod,
	iPodPlayer,
	QPlay,
	ShortcutControl,
	Setup,
	List,
	Functions,
	Source;
	
	/**
	 * Returns null for any name not listed, which the parser then treats as a leaf or unknown tag.
	 */
	public static ParentElement find(String str) {

		ParentElement[] list = values();
		for(ParentElement elem : list) {
			if(elem.name().equals(str)) {
				return elem;
			}
		}
		return null;
	}
}
