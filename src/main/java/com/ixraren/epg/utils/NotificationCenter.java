/*
 * Dispatches named notifications to listeners through one shared instance. Listeners register
 * under a name, and postNotification calls every listener in that name's set synchronously on the
 * posting thread. The table maps each name to a HashSet, so adding the same listener twice under
 * one name registers it once, and delivery order is not defined.
 */
package com.ixraren.epg.utils;

import java.util.HashMap;
import java.util.HashSet;

public final class NotificationCenter {
	private static NotificationCenter notificationCenter = new NotificationCenter();
	private HashMap<String, HashSet<NotificationListener>> dispatchTable;

	public interface NotificationListener {
		public void notificationReceived(Notification n);
	}

	public NotificationCenter() {
		dispatchTable = new HashMap<String, HashSet<NotificationListener>>();
	}

	public static NotificationCenter getInstance() {
		return notificationCenter;
	}

	public void addNotificationListener(String notificationName,
			NotificationListener listener) {
		if (dispatchTable.containsKey(notificationName)) {
			HashSet<NotificationListener> listeners = dispatchTable
					.get(notificationName);
			listeners.add(listener);
		} else {
			HashSet<NotificationListener> listeners = new HashSet<NotificationListener>();
			listeners.add(listener);
			dispatchTable.put(notificationName, listeners);
		}
	}

	/**
	 * Removes the listener from every name but leaves emptied sets in the table. The named
	 * overload, by contrast, drops a name once its set becomes empty.
	 */
	public void removeNotificationListener(NotificationListener listener) {
		for (HashSet<NotificationListener> listeners : dispatchTable.values()) {
			listeners.remove(listener);
		}
	}

	public void removeNotificationListener(String notificationName,
			NotificationListener listener) {
		if (dispatchTable.containsKey(notificationName)) {
			HashSet<NotificationListener> listeners = dispatchTable
					.get(notificationName);
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				dispatchTable.remove(notificationName);
			}
		}
	}

	public void postNotification(Notification notification) {
		// A name with no registered listeners is ignored without error.
		if (dispatchTable.containsKey(notification.getName())) {
			HashSet<NotificationListener> listeners = dispatchTable
					.get(notification.getName());
			// Iterates the live set, so a listener must not add or remove listeners for this same
			// name from inside notificationReceived; otherwise HashSet iteration throws
			// ConcurrentModificationException.
			for (NotificationListener listener : listeners) {
				listener.notificationReceived(notification);
			}
		}
	}
}
