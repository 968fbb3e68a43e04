/*
 * Turns a device-information XML response into a flat list of path/value pairs and answers typed
 * queries against it. As the parser reports tags, xmlDidStartElement pushes known parent tags onto
 * mParent and xmlDidEndElement pops them again. A known leaf tag is stored in mResult under a key
 * built from every open parent plus itself, such as "[Device_Info][ModelName]". The getters
 * rebuild the same key with getElement and scan mResult, taking either the first match or all
 * matches. Each list is guarded by locking on itself.
 */
package com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.constant.DeviceResionType;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceInformation extends ApiCommand implements Serializable{
		
	/**
	 * Stack of the parent tags open at the current point of parsing, outermost first; its contents
	 * form the key prefix of every leaf stored while they are open.
	 */
	protected List<ParentElement> mParent = new ArrayList<ParentElement>();		//parent(pase busy..)
	/**
	 * Every recorded leaf in document order. Duplicates are kept, which is how repeated list
	 * entries such as several Name tags all survive.
	 */
	protected List<Element> mResult = new ArrayList<Element>();					//basic element
	
	public DeviceInformation(){
		super();
		apiType = ApiConstants.WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
		controlCmd = "DeviceInformation";
	}
	
	/**
	 * <p> XMLドキュメントの要素解析開始時に呼び出される。&lt;name&gt;value&lt;/name&gt;といったもの。
	 * @param name 要素名
	 */
	@Override
	public void xmlDidStartElement(String name) {
		ParentElement p = ParentElement.find(name);
		// check may turn a ShortcutControl into null. It is then not pushed here and is recorded
		// as a leaf when it ends, since that name is also a ChildElement.
		p=check(p);
		if(p!=null){
			synchronized(mParent){
				mParent.add(p);
			}
		}
	}
	/**
	 * <p> XMLドキュメントの要素解析終了時に呼び出される。&lt;keyNm&gt;value&lt;/keyNm&gt;のvalueの部分
	 * @param name 要素名
	 * @param value 値
	 */
	@Override
	public void xmlDidEndElement(String name, String value) {
		ParentElement p = ParentElement.find(name);
		// The same check runs again, so a tag treated as a leaf when it started is also treated as
		// a leaf when it ends.
		p=check(p);
		if(p==null){
			synchronized(mResult){
				ChildElement ch = ChildElement.find(name);
				if(ch!=null){
					// Example: with mParent holding Device_Info, DeviceZoneCapabilities and
					// Volume, a MaxVolume tag is stored as
					// "[Device_Info][DeviceZoneCapabilities][Volume][MaxVolume]". getParents locks
					// mParent while mResult is held, and no shown method takes the two locks in
					// the opposite order.
					String str = getParents() + "[" + ch.name() + "]";
					mResult.add(new Element(str, value));
				}
				else{
					LogUtil.e("Not Define Element: " + name + "=" + value);
				}
			}
		}
		else{
			synchronized(mParent){
				// remove(Object) drops the first equal entry, so when the same parent name is open
				// twice the outer one is removed first.
				mParent.remove(p);
			}
		}
	}
	
	/** 誘導地域を返す */
	public DeviceResionType getInduce() {
		String inducement = getResult(ParentElement.Device_Info.name(), ChildElement.DeliveryCode.name());
		return DeviceResionType.getObject(inducement);
	}
	
	/** サポートされている言語リストを返す */
	public List<String> getLanguages() {
		// Returns every language Name in document order, or an empty list when none were recorded.
		return getResultArray(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.Language.name(), ParentElement.List.name(), ChildElement.Name.name());
	}

	/** 入力ソースリストを返す */
	public Map<String, String> getInputSources() {
		// Icon ids and default names are paired by position, so the i-th IconId maps to the i-th
		// DefaultName. A repeated icon id keeps the name from its last occurrence.
		final List<String> iconids = getResultArray(ParentElement.Device_Info.name(), ParentElement.DeviceZoneCapabilities.name(), ParentElement.InputSource.name(),
				ParentElement.List.name(), ParentElement.Source.name(), ChildElement.IconId.name());
		final List<String> names = getResultArray(ParentElement.Device_Info.name(), ParentElement.DeviceZoneCapabilities.name(), ParentElement.InputSource.name(), ParentElement.List.name(),
				ParentElement.Source.name(), ChildElement.DefaultName.name());
		Map<String, String> ret = new HashMap<String, String>();
		for (int i = 0; i < iconids.size(); i++) {
			ret.put(iconids.get(i), names.get(i));
		}
		return ret;
	}
	
	/** モデル名を返す */
	public String getModelName() {
		return getResult(ParentElement.Device_Info.name(), ChildElement.ModelName.name());
	}
	
	/** MACアドレスを返す */
	public String getMacAddress() {
		return getResult(ParentElement.Device_Info.name(), ChildElement.MacAddress.name());
	}
	
	/** 最大ボリューム値を返す(取得できなければ50) */
	public int getMaxVolume() {
		String volume = getResult(ParentElement.Device_Info.name(), ParentElement.DeviceZoneCapabilities.name(), ParentElement.Volume.name(), ChildElement.MaxVolume.name());
		// A missing element yields "", which parseInt rejects, so the fallback of 50 applies; any
		// non-numeric text such as "abc" falls back the same way.
		try {
			return Integer.parseInt(volume);
		} catch(Exception ex) {
			return 50;
		}
	}
	
	/** デバイスカラーを返す */
	public int getDeviceColor() {
		String strColor = getResult(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.DeviceColor.name(), ChildElement.Color.name());
		// Falls back to 0 the same way when Color is missing or not numeric.
		try {
			return Integer.parseInt(strColor);
		} catch(Exception ex) {
			return 0;
		}
	}
	
	/** デバイスカラーの設定が対応しているかを返す(1があれば対応、無ければ未対応) */
	public boolean isDeviceColorSupport() {
		// Only the exact text "1" counts. A missing element gives "", so the result is false.
		return "1".equals(getResult(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.DeviceColor.name(), ChildElement.Control.name()));
	}
	
	/** バッテリーの設定が対応しているかを返す(1があれば対応、無ければ未対応) */
	public boolean isBatterySupport() {
		return "1".equals(getResult(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.BatteryMode.name(), ChildElement.Control.name()));
	}
	
	/** QPlay を使用可能にしているかを返す(1があれば対応、無ければ未対応) */
	public boolean isQPlayControlable() {
		return "1".equals(getResult(ParentElement.Device_Info.name(), ParentElement.DeviceZoneCapabilities.name(), ParentElement.QPlay.name(), ChildElement.Control.name()));
	}

	/** デバイスの設定リストを返す */
	public Map<String, String> getDeviceSettings() {
		List<String> menuids = getResultArray(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.Menu.name(), ParentElement.List.name(), ChildElement.MenuID.name());
		List<String> names = getResultArray(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.Menu.name(), ParentElement.List.name(), ChildElement.Name.name());
		Map<String, String> ret = new HashMap<String, String>();
		for (int i = 0; i < menuids.size(); i++) {
			ret.put(menuids.get(i), names.get(i));
		}
		return ret;
	}
	
	/** ファームウェアバージョンを返す */
	public String getDeviceFirmVersion() {
		return getResult(ParentElement.Device_Info.name(), ChildElement.DeviceFirmVersion.name());
	}
	
	/** WebApiのバージョンを　返す */
	public int getCommApiVers() {
		// There is no fallback here: a missing or non-numeric CommApiVers makes parseInt throw
		// NumberFormatException to the caller.
		return Integer.parseInt(getResult(ParentElement.Device_Info.name(), ChildElement.CommApiVers.name()));
	}
	
	/** POWER操作のサポートを返す */
	public boolean isPowerSupport() {
		return "1".equals(getResult(ParentElement.Device_Info.name(), ParentElement.DeviceZoneCapabilities.name(), ParentElement.Power.name(), ChildElement.Control.name()));
	}
	
	/** ニックネームを返す */
	public String getDefaultFriendlyName(){
		return getResult(ParentElement.Device_Info.name(), ChildElement.DefaultFriendlyName.name());
	}
	
	/** ブランドコードを返す */
	public int getBrandCode(){
		// Like getCommApiVers, this throws NumberFormatException when BrandCode is missing or not
		// numeric.
		return Integer.parseInt(getResult(ParentElement.Device_Info.name(), ChildElement.BrandCode.name() ));
	}
	
	/** 言語設定がされているかどうかを返す 0:未実行, 1:実行済み */
	public boolean getLanguageHasSetFlag(){
		return "1".equals(getResult(ParentElement.Device_Info.name(), ParentElement.DeviceCapabilities.name(), ParentElement.Setup.name(), ParentElement.SetupAssistant.name(), ParentElement.LanguageSetup.name(), ChildElement.HasSetFlag.name()));
	}

	/**
	 * Returns the value of the first recorded element whose key equals the bracketed path, or ""
	 * when there is none, so callers never get null.
	 */
	public String getResult(String... strs){
		String str = getElement(strs);
		synchronized(mResult){
			for(Element e: mResult){
				if(e.element.equals(str)){
					return e.value;
				}
			}
		}
		return "";
	}
	
	/**
	 * Collects the values of all elements whose key matches, in the order they were parsed.
	 */
	public List<String> getResultArray(String... strs){
		List<String> list = new ArrayList<String>();
		String str = getElement(strs);
		synchronized(mResult){
			for(Element e: mResult){
				if(e.element.equals(str)){
					list.add(e.value);
				}
			}
		}	
		return list;
	}
	
	/**
	 * Builds the same key format used when storing, with each name wrapped in brackets. For
	 * example, ("Device_Info", "MacAddress") gives "[Device_Info][MacAddress]".
	 */
	protected String getElement(String... strs){
		StringBuffer sb = new StringBuffer();
		for(String str: strs){
			sb.append("[" + str + "]");
		}
		return sb.toString();
	}
	
	/*
	 * -おまけ-
	 * 同じエレメント名（ShortcutControl）でDeviceZoneCapabilitiesとShortcutで参照する要素が変化するので、
	 *　判定するようにする
	 * */
	protected ParentElement check(ParentElement p){
		// Only a ShortcutControl is examined; any other value, including null, is returned
		// unchanged. With no open parent the tag stays a parent. Otherwise the innermost open
		// parent decides whether it is demoted to a leaf by returning null.
		if(ParentElement.ShortcutControl==p){
			synchronized(mParent){
				int c = mParent.size()-1;
				if(c>=0){
					ParentElement check = mParent.get(c);
					if(!check.equals(ParentElement.DeviceZoneCapabilities) || !check.equals(ParentElement.ShortcutControl)){
						p=null;
					}
				}
			}
		}
		
		return p;
	}
	
	/**
	 * Concatenates the open parents, outermost first, in the same bracket format as getElement, so
	 * stored keys and lookup keys match.
	 */
	protected String getParents(){
		StringBuffer sb = new StringBuffer();
		synchronized(mParent){
			for(ParentElement e: mParent){
				sb.append("[" + e.name() + "]");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Produces one "key = value" line per recorded element, in parse order.
	 */
	@Override
	public String description(){
		StringBuffer sb = new StringBuffer();
		synchronized(mResult){
			for(Element e: mResult){
				sb.append(e.element + " = " + e.value + "\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Inner class that pairs a bracketed path key with the tag's text. The outer class reads its
	 * fields directly.
	 */
	public class Element implements Serializable{
		String element;
		String value;
		
		public Element(String e, String v){
			element = e;
			value = v;
		}
	}
}
