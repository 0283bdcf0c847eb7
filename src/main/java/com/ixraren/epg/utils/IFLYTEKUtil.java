/*
 * Builds speech-scene JSON text for a voice grammar and recognizes a fixed set of thirteen
 * remote-key command names. getSceneJson assembles the document by string concatenation around a
 * fuzzy-word array. The private helpers hold matching command and phrase lists for those keys, and
 * handleCommands accepts the same names.
 */
package com.ixraren.epg.utils;

import java.util.List;

import org.json.JSONArray;

public class IFLYTEKUtil {
	public static final String TAG = "speech_tag";
	
	/**
	 * Only names go through JSONArray and get escaped; app and key are inserted raw. key sits
	 * directly before the "key2" member, so it must be empty or JSON members ending with a comma.
	 * Null names returns "", and a null key counts as empty. Example: app "tv", names ["a"] and
	 * key null give {"_scene": "tv","_commands": {"key2": [ "$W(name)" ]},"_fuzzy_words": {"name":
	 * ["a"]}}.
	 */
	public static String getSceneJson(String key,String app,List<String> names){
		if (names==null) return "";
		if (key==null) key="";
		JSONArray array=new JSONArray();
		for (String name:names) {
			array.put(name);
		}
		return "{"+
				"\"_scene\": \""+app+"\","+
				"\"_commands\": {"+
				key+
				"\"key2\": [ \"$W(name)\" ]"+
			    "},"+
				"\"_fuzzy_words\": {"+
				"\"name\": "+array.toString()+	
				"}"+
				"}";
	}
	
	/**
	 * Maps each key command to a $W slot of its own name, with no braces and no trailing comma.
	 */
	private static String getKeyCommands(){
		return "\"key_up\":[\"$W(key_up)\"],"+
                "\"key_down\":[\"$W(key_down)\"],"+
                "\"key_left\":[\"$W(key_left)\"],"+
                "\"key_right\":[\"$W(key_right)\"],"+
                "\"key_ok\":[\"$W(key_ok)\"],"+
                "\"key_back\":[\"$W(key_back)\"],"+
                "\"key_exit\":[\"$W(key_exit)\"],"+
                "\"key_voice_up\":[\"$W(key_voice_up)\"],"+
                "\"key_voice_down\":[\"$W(key_voice_down)\"],"+
                "\"key_shutdown\":[\"$W(key_shutdown)\"],"+
                "\"key_open\":[\"$W(key_open)\"],"+
                "\"key_home\":[\"$W(key_home)\"],"+
                "\"key_menu\":[\"$W(key_menu)\"]";
	}
	
	/**
	 * Gives Chinese phrases for each key command, using the same names and order as
	 * getKeyCommands.
	 */
	private static String getKeyFuzzyWords(){
		return "\"key_up\":[\"上\",\"向上\",\"往上\"],"+
				"\"key_down\":[\"下\",\"向下\",\"往下\"],"+
				"\"key_left\":[\"左\",\"向左\",\"往左\"],"+
				"\"key_right\":[\"右\",\"向右\",\"往右\"],"+
				"\"key_ok\":[\"确定\",\"ok\",\"OK\",\"打开\",\"启动\"],"+
				"\"key_back\":[\"返回\"],"+
				"\"key_exit\":[\"退出\"],"+
				"\"key_voice_up\":[\"声音加大\",\"声音增大\"],"+
				"\"key_voice_down\":[\"声音减小\"],"+
				"\"key_shutdown\":[\"关闭盒子\",\"关闭电视\"],"+
				"\"key_open\":[\"打开盒子\",\"打开电视\"],"+
				"\"key_home\":[\"主页\",\"导航\",\"首页\"],"+
				"\"key_menu\":[\"菜单\"]";
	}
	
	/**
	 * True only for the thirteen names listed in getKeyCommands; null returns false.
	 */
	public static boolean handleCommands(String command){
		return "key_up".equals(command)||"key_down".equals(command)||
				"key_left".equals(command)||"key_right".equals(command)||
				"key_ok".equals(command)||"key_back".equals(command)||
				"key_exit".equals(command)||"key_voice_up".equals(command)||
				"key_voice_down".equals(command)||"key_shutdown".equals(command)||
				"key_open".equals(command)||"key_home".equals(command)||
				"key_menu".equals(command);
	}
	
}
