/*
 * A text z plus a CBean of two ints, zfb and wx, all read through getters.
 */
package com.valnonor.sdk.domain;

public class PtbPayWay {
    private String z;
    private CBean c;

    public String getZ() {
        return z;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private int zfb;
        private int wx;

        public int getZfb() {
            return zfb;
        }

        public int getWx() {
            return wx;
        }
    }
}
