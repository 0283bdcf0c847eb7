package com.shafa.update;

/*
 * Stand-in for the Shafa market update SDK (com.shafa.update, names as the SDK ships them), which
 * no registry serves: what the market says about a newer version (here: nothing, as no market is
 * asked).
 */
public class j {
}
