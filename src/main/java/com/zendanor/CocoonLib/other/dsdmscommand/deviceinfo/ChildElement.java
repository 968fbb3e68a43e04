/*
 * Names the leaf XML tags whose text DeviceInformation records as values; a tag found in neither
 * this enum nor ParentElement is logged and dropped.
 */
package com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo;

enum ChildElement{
	DeviceInfoVers,
	CommApiVers,
	DeviceFirmVersion,
	BrandCode,
	ProductCategory,
	DeliveryCode,
	ModelName,
	MacAddress,
	UpgradeVersion,
	DeviceZones,
	DefaultFriendlyName,
	Name,
	DisplayValue,
	MaxTimeMin,
	StepTimeMin,
	Color,
	MenuID,
	No,
	MaxVolume,
	StepValue,
	SetMaxVolume,
	DefaultName,
	SourceSelect,
	GetRenameSource,
	GetDeleteSource,
	ControlMethed,
	MaxPresets,
	PresetCall,
	IconId,
	Control,
	ShortcutControl,
	HasSetFlag,
	ControlMethod,
	AddToPreset,
	AddToFavorite,
	PbFuncSet;
	
	/**
	 * Linear, case-sensitive match on the constant name. It returns null for an unknown name or a
	 * null argument, where valueOf would throw instead.
	 */
	public static ChildElement find(String str) {

		ChildElement[] list = values();
		for(ChildElement elem : list) {
			if(elem.name().equals(str)) {
				return elem;
			}
		}
		return null;
	}
}
