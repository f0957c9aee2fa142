/*
 * One page of messages: an int a, a list of CBean rows, allnum and nowpage.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class MessageListResult {
    /**
     * a is an int here, while the other replies keep their a as text.
     */
    private int a;
    private List<CBean> c;
    private int allnum;
    private int nowpage;

    public int getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    public int getAllnum() {
        return allnum;
    }

    public int getNowpage() {
        return nowpage;
    }

    /**
     * content is the text that TextDialog shows in full when isRebate is false.
     */
    public static class CBean {
        private String content;
        private String addtime;
        private String title;

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getTitle() {
            return title;
        }
    }
}
