/*
 * Concrete orientation used to pick which interstitial queue to fetch into or serve from.
 */
package com.tapdaq;

enum Orientation {
    PORTRAIT, LANDSCAPE
}
