/*
 * Reads typed values out of org.json objects and arrays without throwing, and converts between
 * Java maps, collections, org.json trees and Android Bundles. Each getter checks for a null
 * container, a missing key or an out-of-range index and returns the caller's default or null
 * instead, printing any JSONException. toJsonValue and toJSONObject call each other to turn nested
 * maps and collections into JSON, and toMapValue and toMapObject do the reverse. toMap and
 * toBundle flatten one level of a JSONObject into strings or Bundle values.
 */
package com.belnovio.android.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Returns null both when parsing gives nothing and when the text parses to something other
	 * than an object, such as an array.
	 */
	public static JSONObject getJsonObject(String jsonString) {
		Object jsonObject = Utility.parseJSONObject(jsonString);
		if (jsonObject == null || !(jsonObject instanceof JSONObject)) {
			return null;
		}
		return (JSONObject) jsonObject;
	}
	
	public static JSONArray getJsonArray(String jsonString) {
		Object jsonObject = Utility.parseJSONObject(jsonString);
		if (jsonObject == null || !(jsonObject instanceof JSONArray)) {
			return null;
		}
		return (JSONArray) jsonObject;
	}
	
	public static Object getObject(JSONObject json, String name) {
		Object obj = null;
		if(json != null) {
			if (json.has(name)) {
				try {
					obj = json.get(name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
	
	public static int getJsonInt(JSONObject json, String name, int defaultValue) {
		int ret = defaultValue;
		if(json != null) {
			if (json.has(name)) {
				try {
					ret = Utility.parseInt(json.get(name));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static long getJsonLong(JSONObject json, String name, long defaultValue) {
		long ret = defaultValue;
		if(json != null) {
			if (json.has(name)) {
				try {
					ret = Utility.parseLong(json.get(name));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static String getJsonString(JSONObject json, String name) {
		return getJsonString(json, name, null);
	}
	
	/**
	 * Any present value is stringified with String.valueOf, so a number 12 gives "12", a nested
	 * object gives its JSON text and JSONObject.NULL gives "null"; only an absent key yields
	 * defaultValue.
	 */
	public static String getJsonString(JSONObject json, String name, String defaultValue) {
		String ret = defaultValue;
		if(json != null) {
			if (json.has(name)) {
				try {
					ret = String.valueOf(json.get(name));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the JSONObject overloads, only elements that are already Strings are returned; a
	 * number element at a valid index still yields null.
	 */
	public static String getJsonString(JSONArray json, int index) {
		String ret = null;
		if(json != null && index >= 0 && index < json.length()) {
			try {
				Object obj = json.get(index);
				if (obj != null && obj instanceof String) {
					ret = (String) obj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static Object getObject(JSONArray json, int index) {
		Object ret = null;
		if(json != null && index >= 0 && index < json.length()) {
			try {
				ret = json.get(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * getJSONObject throws when the value exists but is not an object; that exception is caught,
	 * so a wrong type and a missing key both give null.
	 */
	public static JSONObject getJsonObject(JSONObject json, String name) {
		JSONObject ret = null;
		if(json != null) {
			if (json.has(name)) {
				try {
					ret = json.getJSONObject(name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static JSONArray getJsonArray(JSONObject json, String name) {
		JSONArray ret = null;
		if(json != null) {
			if (json.has(name)) {
				try {
					ret = json.getJSONArray(name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public static JSONObject getJsonObject(JSONArray json, int index) {
		JSONObject ret = null;
		if(json != null && index >= 0 && index < json.length()) {
			try {
				Object obj = json.get(index);
				if (obj != null && obj instanceof JSONObject) {
					ret = (JSONObject) obj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Keys whose value converts to JSONObject.NULL are left out, so a null or unsupported map
	 * value removes the key instead of writing a JSON null. Example: {a=1, b=null, c=[null, 2.5f]}
	 * becomes {"a":1,"c":[null,2.5]}.
	 */
	public static JSONObject toJSONObject(Map<String, ?> map) {  
		if(map == null) {
			return null;
		}
		JSONObject json = new JSONObject();  
        for (String key : map.keySet()) {
        	Object valueObject = toJsonValue(map.get(key));
        	if(JSONObject.NULL.equals(valueObject)) {
        		continue;
        	}
        	try {
				json.put(key, valueObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return json;  
	}
	
	/**
	 * Turns one Java value into something JSONObject.put or JSONArray.put accepts, recursing into
	 * maps and collections. Float is widened to Double; null and any type not listed, such as
	 * Short or an array, come back as JSONObject.NULL.
	 */
	public static Object toJsonValue(Object obj){
		try {
			if(obj == null){
				return JSONObject.NULL;
			}
			
			if(obj instanceof Integer || obj instanceof Double || obj instanceof Long 
					|| obj instanceof Boolean || obj instanceof String || obj instanceof JSONObject 
					|| obj instanceof JSONArray) {
				return obj;
			}
			
			if(obj instanceof Float) {
				return ((Float)obj).doubleValue();
			}
			
			if(obj instanceof Map<?, ?>) {
				return toJSONObject((Map<String, ?>) obj);
			}
			
			// Collection elements keep their position: a null or unsupported element is stored as
			// JSONObject.NULL rather than dropped, as toJSONObject does for map values.
			if(obj instanceof Collection<?>) {
				Collection<?> coll = (Collection<?>)obj;  
                JSONArray array = new JSONArray();  
                for (Iterator<?> iter = coll.iterator(); iter.hasNext();) {  
                    Object value = iter.next();
                    array.put(toJsonValue(value));
                }     
                return array;
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return JSONObject.NULL;
	}
	
	/**
	 * Inverse of toJsonValue: JSONObject.NULL becomes Java null, objects become maps through
	 * toMapObject and arrays become ArrayLists. Number types other than Integer, Long and Double
	 * are not listed and yield null.
	 */
	public static Object toMapValue(Object obj){
		try {
			if(obj == null){
				return null;
			}
			
			if(JSONObject.NULL.equals(obj)){
				return null;
			}
			
			if(obj instanceof Integer || obj instanceof Double || obj instanceof Long 
					|| obj instanceof Boolean || obj instanceof String) {
				return obj;
			}
			
			if(obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				return toMapObject(json);
			}
			
			if(obj instanceof JSONArray) {
		    	 JSONArray jsonArray = (JSONArray)obj;
		    	 ArrayList<Object> list = new ArrayList<Object>();
		    	 // Elements that convert to null stay in the list as null entries, so indices
		    	 // match the source array; an exception on any element abandons the whole array
		    	 // and null is returned.
		    	 for(int i = 0; i < jsonArray.length(); i++){
		    		 list.add(toMapValue(jsonArray.get(i)));
		    	 }
		    	 return list;
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Entries whose value converts to null are omitted, so a JSON null or an unsupported value
	 * leaves no key in the map.
	 */
	public static Map<String, Object> toMapObject(JSONObject json){
		if(json != null) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();  
		        Iterator<?> nameItr = json.keys();
		        while(nameItr.hasNext()){
		        	String key = (String) nameItr.next();
		        	Object valueObject = json.get(key);
		        	Object obj = toMapValue(valueObject);
		        	if(obj != null){
		        		map.put(key, obj);
		        	}
		        }
		        return map;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Each present value is stringified through getJsonString, so nested objects and arrays appear
	 * as their JSON text. An object with no keys gives null rather than an empty map.
	 */
	public static Map<String, String> toMap(JSONObject json){
		if(json != null) {
			try {
				Map<String, String> map = new HashMap<String, String>();  
		        Iterator<?> nameItr = json.keys();
		        while(nameItr.hasNext()){
		        	String key = (String) nameItr.next();
		        	String value = getJsonString(json, key);
		        	if(value != null) {
		        		map.put(key, value);
		        	}
		        }
		        if(map.size() > 0)return map;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
    /**
     * Strings, Integers, Booleans, Doubles and Longs keep their Bundle type; anything else,
     * including nested objects, arrays and JSONObject.NULL, is stored with putString via toString.
     * Keys that Utility.stringIsEmpty reports empty are skipped, and a JSONException on one key
     * skips only that key.
     */
    public static Bundle toBundle(JSONObject jsonObject) {  
        if(jsonObject == null)return null;  
        Bundle resultBundle = new Bundle();               
        Iterator<?> nameItr = jsonObject.keys();  
        String name;  
        while (nameItr.hasNext()) {  
        	try {
        		name = nameItr.next().toString();
                Object valueObject = jsonObject.get(name);  
                if(Utility.stringIsEmpty(name) || valueObject == null)continue;
                
                if(valueObject instanceof String){  
                    String valueString = (String) valueObject;  
                    resultBundle.putString(name, valueString);  
                }else if(valueObject instanceof Integer){  
                	Integer valueInt = (Integer) valueObject;  
                    resultBundle.putInt(name, valueInt);  
                }else if(valueObject instanceof Boolean){
                	Boolean valueBoolean = (Boolean) valueObject;  
                	resultBundle.putBoolean(name, valueBoolean);  
                }else if(valueObject instanceof Double){
                	Double valueDouble = (Double) valueObject;  
                	resultBundle.putDouble(name, valueDouble);  
                }else if(valueObject instanceof Long){
                	Long valueLong = (Long) valueObject;  
                	resultBundle.putLong(name, valueLong);  
                }else{  
                	resultBundle.putString(name, valueObject.toString());  
                }  
        	} catch(JSONException e) {
        		
        	}
        }               
        return resultBundle;  
    }  
	
}
