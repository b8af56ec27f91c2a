package com.norrolin.pikachu_android.utils;

/**
 * Dealing settings DrawView reads: SO_CAP is how many pairs are dealt side by side (DrawView sets
 * it per level); IS_TEST with LEVEL starts a new game at a chosen level.
 */
public class GlobalTest {
    public static int SO_CAP = 0;
    public static boolean IS_TEST = false;
    public static int LEVEL = 0;
}
