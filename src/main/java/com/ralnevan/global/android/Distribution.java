package com.ralnevan.global.android;

/**
 * Distribution provides information about Ralnevan's build and delivery to
 * consumers.
 * <p>
 * Note that changing these values will have no effect because they are
 * <code>final</code>.
 * 
 */
public class Distribution {
    /**
     * The distribution type of this SDK (i.e. "standard").
     */
    public static final String type                                = "standard";
}
