/*
 * Four geo point filters with fixed integer codes 0 to 3. geoCode and fromGeoCode convert both
 * ways; for example, OUT maps to 2 and back.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

public enum WMGeoPointType implements Serializable {
    ALL,
    IN,
    OUT,
    POST_OFFICES;

    public int geoCode(){
        switch (this){
            case ALL: return 0;
            case IN: return 1;
            case OUT: return 2;
            case POST_OFFICES: return 3;
        }
        return 0;
    }

    /**
     * Any other code, for example 7, is logged to standard error and read as ALL.
     */
    public static WMGeoPointType fromGeoCode(int i){
        switch (i){
            case 0: return ALL;
            case 1: return IN;
            case 2: return OUT;
            case 3: return POST_OFFICES;
        }
        System.err.println("Unknown geo point type: " + i);
        return ALL;
    }
}
