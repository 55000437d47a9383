/*
 * Declares six fixed public int constants on a final class with no methods, so the class serves
 * only to hold these values.
 */
package com.google.firebase.installations.interop.IU.ihxchdfthhkfxdngegxoozk;

public final class InteropConstants {
    public static final int CONSTANT_1 = -1043802740;
    public static final int CONSTANT_2 = -33950521;
    public static final int CONSTANT_3 = -1381825885;
    public static final int CONSTANT_4 = -1632892377;
    public static final int CONSTANT_5 = 1056841621;
    public static final int CONSTANT_6 = 1031684674;
}
