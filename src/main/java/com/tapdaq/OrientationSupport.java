/*
 * Orientations an app declares it supports, set by whichever initialize variant it calls.
 */
package com.tapdaq;

enum OrientationSupport {
    LANDSCAPE, PORTRAIT, LANDSCAPE_AND_PORTRAIT
}
