/*
 * Contract for objects that write their own state into a Dumpper.
 */
package com.ixraren.player.debug;

public interface Dumpable {

    void dump(Dumpper dumpper);

}
