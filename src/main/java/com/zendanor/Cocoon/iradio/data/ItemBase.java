package com.zendanor.Cocoon.iradio.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ItemBase {
   
	private static final String DIR_TYPE = "Dir";
	private static final String STATION_TYPE = "Station";
	private static final String PREVIOUS_TYPE = "Previous";
	private static final String DISPLAY_TYPE = "Display";
	private static final String SEARCH_TYPE = "Search";
	private static final String SHOW_TYPE = "Show";
	private static final String SHOW_ON_DEMAND_TYPE = "ShowOnDemand";
	private static final String SHOW_EPISODE_TYPE = "ShowEpisode";


	/**
	 * This method parses the tag/value pair and takes buisness logic
	 * action.
	 * @param tagName
	 * @param value
	 */
	public abstract void parse( String tagName, String value );
	
	
	/**
	 *  This is a factory method
	 *  if match, will create a proper item instance, otherwise returns null
	 * @param type
	 * @return
	 */
	public static ItemBase createItem( String type) {
		 
		
		
		if( type.equals(DIR_TYPE)){
			return new DirectoryItem();
		}
		else if( type.equals(STATION_TYPE)){
			return new RadioStationItem();
		}
		else if( type.equals(PREVIOUS_TYPE)){
			return new PreviousItem();
		} 
		else if( type.equals(DISPLAY_TYPE)){
			return new DisplayItem();
		} 
		else if( type.equals(SHOW_TYPE)){
			return new ShowItem();
		}
		else if( type.equals(SHOW_ON_DEMAND_TYPE)){
			return new ShowOnDemandItem();
		}
		else if( type.equals(SHOW_EPISODE_TYPE)){
			return new ShowEpisodeItem();
		}		
		else if( type.equals(SEARCH_TYPE)){
			return new SearchItem();
		}
		return null;
		
	}
	
	/**
	 * Performs reflection on Fields and prints them out for debug
	 * purposes. Only fields holding String values are printed.
	 *
	 * @param item
	 * @param clazz
	 * @return
	 */
	protected String doDescription( Object item, Class<?> clazz){
		
		StringBuffer sb = new StringBuffer();
		
		/// walk the hierarchy to dump the super class fields.

		Class<?> parentClass = clazz.getSuperclass();
		// Only these two parents are walked, so the output holds parent fields first, then the
		// class's own. ItemBase fields are never listed.
		if( ItemWithUrl.class.getName().equals(parentClass.getName()) ||
			RadioStationItem.class.getName().equals(parentClass.getName()) ){
			sb.append( doDescription( item, parentClass) );
		}
		
		// walk through current choice
		 Field[] fields = clazz.getDeclaredFields();
		 
		 for( Field f: fields ){
			 int fMod = f.getModifiers();
			 // Skips the static final tag constants.
			 if( !Modifier.isFinal(fMod)) {		
				 try {
					 f.setAccessible(true);
					 // Non-String fields (int, boolean) fail this cast and null Strings fail
					 // toString below. Both are swallowed, so such fields are silently left out.
					 String fieldVal = (String) f.get(item);
					 sb.append( clazz.getSimpleName() + " : " +f.getName() + " = " + fieldVal.toString() + "\n");
					 f.setAccessible(false);
				 }catch( Exception ex) {
				 }
			 }
		 }
		
		return sb.toString();
	}

	/**
	 * description is needed to print out the item fields
	 * @return
	 */
	public abstract String description();

	
}
