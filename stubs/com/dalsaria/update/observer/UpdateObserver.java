package com.dalsaria.update.observer;

/**
 * Stand-in for the market update SDK's observer of an update request; the requester only hands it on.
 */
public interface UpdateObserver {
}
