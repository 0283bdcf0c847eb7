package com.drarito.android.cpush;

/**
 * Stand-in for the push SDK's delivery token type.
 */
public interface ICrystalDeliveryToken {
}
