/*
 * An empty final class with no members.
 */
package com.welmerix.Bowler;

public final class PlaceholderHolder {
}
