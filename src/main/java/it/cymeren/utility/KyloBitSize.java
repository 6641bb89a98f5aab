/*
 * Holds fixed integer size thresholds, each equal to the number in its name times one thousand.
 */
package it.cymeren.utility;

/**
 * Kilo Bit per compressione Immagini
 * 
 *
 */
public class KyloBitSize {

    public static final int K150 = 150000;
    public static final int K200 = 200000;
    public static final int K300 = 300000;
    public static final int K400 = 400000;
    public static final int K500 = 500000;
    
}
