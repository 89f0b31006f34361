package com.google.android.maps;

/**
 * Stand-in for the map library (served by no registry): something drawn over the map.
 */
public abstract class Overlay {
}
