package com.alibaba.wireless.security.open.dynamicdatastore;

/*
 * Stand-in for Alibaba's SecurityGuard SDK (com.alibaba.wireless.security), which no registry
 * serves: its store of strings by key.
 */
public interface IDynamicDataStoreComponent {

	String getString(String key);

	int putString(String key, String value);
}
