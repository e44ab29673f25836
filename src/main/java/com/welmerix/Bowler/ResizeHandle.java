/*
 * Nine constants: NONE, four edges and four corners.
 */
package com.welmerix.Bowler;

enum ResizeHandle {
    NONE,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    LEFT_TOP,
    TOP_RIGHT,
    RIGHT_BOTTOM,
    LEFT_BOTTOM
}
