/*
 * Holds a single integer z that can be read but has no setter.
 */
package com.valnonor.sdk.domain;

public class ZbcResult {
    private int z;

    public int getZ() {
        return z;
    }
}
