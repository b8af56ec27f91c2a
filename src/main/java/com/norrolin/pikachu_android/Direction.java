package com.norrolin.pikachu_android;

/**
 * The step FindRoute took into a cell; None marks the route's first cell.
 */
public enum Direction {
    None, Left, Right, Up, Down
}
