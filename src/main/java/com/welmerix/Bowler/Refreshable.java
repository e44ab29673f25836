/*
 * Declares a single no-argument refresh operation for implementers to define.
 */
package com.welmerix.Bowler;

public interface Refreshable {
    public void refresh();
}
