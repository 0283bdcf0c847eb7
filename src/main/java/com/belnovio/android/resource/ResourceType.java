package com.belnovio.android.resource;

/**
 * Resource kinds are stored as ordinals (File 0, Lib 1, Dex 2, Zip 3), and unknown ordinals map
 * back to File.
 */
public enum ResourceType {
	File,Lib,Dex,Zip;
	
	public static ResourceType valueOfInt(int i){
		ResourceType[] valueSet = ResourceType.values();
		return (i < 0 || i >= valueSet.length) ? File : valueSet[i];
	}
	
	public static int intValue(ResourceType type){
		return type.ordinal();
	}
}
