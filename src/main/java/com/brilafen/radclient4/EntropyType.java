package com.brilafen.radclient4;

/**
 * Kinds of entropy events fed to the random number generator.
 */
public final class EntropyType {
    /**
     * Data of no particular kind; it is added to the pools as it is.
     */
    public static final int GENERIC = 2;
}
