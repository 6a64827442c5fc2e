/*
 * Fixed parameter values as sent; toString gives the exact casing, so TABLET becomes "Tablet"
 * while LANDSCAPE becomes "landscape".
 */
package com.tapdaq;

enum TapdaqUrlValue {

    ANDROID("Android"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    TABLET("Tablet"),
    PHONE("Phone");

    //--------------------------------------------------------------------------

    private final String value;

    //--------------------------------------------------------------------------

    TapdaqUrlValue(String v)  {
        value = v;
    }

    @Override
    public String toString() {
        return value;
    }
}
