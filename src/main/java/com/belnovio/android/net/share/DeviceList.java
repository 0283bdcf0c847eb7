/*
 * Map from device title to Device, backed by a Hashtable, with each Dictionary and Map method
 * forwarding to it. addDevice keys a device by getDeviceTitle and keeps the first device stored
 * for a title, so two devices sharing a title cannot both be held; put overwrites instead.
 * getDeviceByType builds a new DeviceList holding only the devices of one type. Hashtable rejects
 * null keys and values, so a null title or device throws NullPointerException.
 */
package com.belnovio.android.net.share;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceList extends Dictionary<String, Device> implements
		Map<String, Device> {
	private Hashtable<String, Device> mDeviceList = new Hashtable<String, Device>();

	public boolean addDevice(Device device) {
		// When the title is already present, returns false and leaves the stored device in place.
		if (!mDeviceList.containsKey(device.getDeviceTitle())) {
			mDeviceList.put(device.getDeviceTitle(), device);
			return true;
		}
		return false;
	}

	public void removeDevice(Device device) {
		// Removes by title, so it drops whichever device holds that title, even if it is a
		// different object.
		mDeviceList.remove(device.getDeviceTitle());
	}

	public void removeDeviceByTitle(String title) {
		mDeviceList.remove(title);
	}

	public DeviceList getDeviceByType(int type) {
		// The new list shares the Device objects but has its own map, so later changes to either
		// list do not affect the other.
		DeviceList subList = new DeviceList();
		for (Iterator<Device> itr = mDeviceList.values().iterator(); itr
				.hasNext();) {
			Device device = itr.next();
			if (device.getDeviceType() == type)
				subList.addDevice(device);
		}
		return subList;
	}

	@Override
	public boolean containsKey(Object key) {
		return mDeviceList.containsKey(key);
	}

	@Override
	public Device get(Object key) {
		return mDeviceList.get(key);
	}

	@Override
	public void clear() {
		mDeviceList.clear();
	}

	@Override
	public Enumeration<Device> elements() {
		return mDeviceList.elements();
	}

	@Override
	public boolean isEmpty() {
		return mDeviceList.isEmpty();
	}

	@Override
	public Enumeration<String> keys() {
		return mDeviceList.keys();
	}

	@Override
	public Device put(String key, Device value) {
		return mDeviceList.put(key, value);
	}

	@Override
	public Device remove(Object key) {
		return mDeviceList.remove(key);
	}

	@Override
	public int size() {
		return mDeviceList.size();
	}

	@Override
	public boolean containsValue(Object value) {
		// Hashtable.contains checks values, matching the meaning of containsValue.
		return mDeviceList.contains(value);
	}

	@Override
	public Set<java.util.Map.Entry<String, Device>> entrySet() {
		return mDeviceList.entrySet();
	}

	@Override
	public Set<String> keySet() {
		return mDeviceList.keySet();
	}

	@Override
	public void putAll(Map<? extends String, ? extends Device> map) {
		mDeviceList.putAll(map);
	}

	@Override
	public Collection<Device> values() {
		return mDeviceList.values();
	}
}
