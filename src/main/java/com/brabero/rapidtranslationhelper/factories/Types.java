/*
 * Lists the service kinds that both factories switch on; GOOGLE is the only one.
 */
package com.brabero.rapidtranslationhelper.factories;

public class Types {

    public enum TYPES {
        GOOGLE
    }

}
