/*
 * Names each currency family under four spellings, the single letter and the WM-prefixed form,
 * each in upper and lower case, so that valueOf parses any of them. Every conversion method maps
 * the four spellings of a family to one result. UNKNOWN is the fallback for text that matches no
 * constant, and each method handles it in its default path.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

public enum WMCurrency implements Serializable {
    Z, z, WMZ, wmz,
    R, r, WMR, wmr,
    E, e, WME, wme,
    U, u, WMU, wmu,
    Y, y, WMY, wmy,
    B, b, WMB, wmb,
    G, g, WMG, wmg,
    C, c, WMC, wmc,
    D, d, WMD, wmd,
    UNKNOWN;

    /**
     * Gives the upper-case WM-prefixed code, so z, Z, wmz and WMZ all give "WMZ". UNKNOWN matches
     * no case and yields "XXX".
     */
    public String toString() {
        switch (this) {
            case Z:case WMZ:case wmz:case z:
                return "WMZ";
            case R:case WMR:case r:case wmr:
                return "WMR";
            case E:case e:case WME:case wme:
                return "WME";
            case U:case u:case WMU:case wmu:
                return "WMU";
            case Y:case y:case WMY:case wmy:
                return "WMY";
            case B:case b:case WMB:case wmb:
                return "WMB";
            case G:case g:case WMG:case wmg:
                return "WMG";
            case C:case c:case WMC:case wmc:
                return "WMC";
            case D:case d:case WMD:case wmd:
                return "WMD";
        }
        return "XXX";
    }

    /**
     * Gives the family's lower-case letter as a boxed Character, or 'x' for UNKNOWN.
     */
    public Character toChar() {
        switch (this) {
            case Z:case WMZ:case wmz:case z:
                return 'z';
            case R:case WMR:case r:case wmr:
                return 'r';
            case E:case e:case WME:case wme:
                return 'e';
            case U:case u:case WMU:case wmu:
                return 'u';
            case Y:case y:case WMY:case wmy:
                return 'y';
            case B:case b:case WMB:case wmb:
                return 'b';
            case G:case g:case WMG:case wmg:
                return 'g';
            case C:case c:case WMC:case wmc:
                return 'c';
            case D:case d:case WMD:case wmd:
                return 'd';

        }
        return 'x';
    }

    /**
     * Maps the family to a real-money code. Unlike toString, UNKNOWN falls through to name() and
     * yields "UNKNOWN".
     */
    public String toRealCurrency() {
        switch (this) {
            case Z: case WMZ: case wmz: case z:
                return "USD";
            case R: case WMR: case r: case wmr:
                return "RUR";
            case E: case e: case WME: case wme:
                return "EUR";
            case U: case u: case WMU: case wmu:
                return "UKR";
            case Y: case y: case WMY: case wmy:
                return "YYY";
            case B: case b: case WMB: case wmb:
                return "BEL";
            case G: case g: case WMG: case wmg:
                return "GLD";
            case C: case c: case WMC: case wmc:
                return "CCC";
            case D: case d: case WMD: case wmd:
                return "DDD";
        }
        return name();
    }

    /**
     * Gives the Russian currency word in the prepositional case, for phrases of the form "in ...".
     * The Y, C and D families return the same text as toRealCurrency, and UNKNOWN yields its name.
     */
    public String toLocalizedRealCurrencyInWhat() {
        switch (this) {
            case Z: case WMZ: case wmz: case z:
                return "долларах";
            case R: case WMR: case r: case wmr:
                return "рублях";
            case E: case e: case WME: case wme:
                return "евро";
            case U: case u: case WMU: case wmu:
                return "гривнах";
            case Y: case y: case WMY: case wmy:
                return "YYY";
            case B: case b: case WMB: case wmb:
                return "бел.рублях";
            case G: case g: case WMG: case wmg:
                return "граммах золота";
            case C: case c: case WMC: case wmc:
                return "CCC";
            case D: case d: case WMD: case wmd:
                return "DDD";
        }
        return name();
    }

    /**
     * Parses a currency by exact, case-sensitive constant name, so "WMR", "wmr", "R" and "r" all
     * succeed. "Wmr" or null makes valueOf throw; the exception is caught here, logged to standard
     * error and turned into UNKNOWN.
     */
    public static WMCurrency fromWMKSoapCall(String soapcall) {
        try {
            return WMCurrency.valueOf(soapcall);
        } catch (Throwable err) {
            System.err.println("Unknown currency: " + soapcall);
        }
        return UNKNOWN;
    }
}
