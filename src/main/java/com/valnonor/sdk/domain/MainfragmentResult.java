/*
 * Nested reply: a text a plus a CBean that groups game info, other settings, user info and a news
 * list. Each nested bean exposes getters only, except for the three phone fields of UinfoBean.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class MainfragmentResult {
    private String a;
    private CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    /**
     * Groups ginfo, other, uinfo and news; none of the four has a setter.
     */
    public static class CBean {
        private GinfoBean ginfo;
        private OtherBean other;
        private UinfoBean uinfo;
        private List<NewsBean> news;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public OtherBean getOther() {
            return other;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public List<NewsBean> getNews() {
            return news;
        }

        public static class GinfoBean {
            /**
             * spped is a list of text values, not numbers, so its entries must be parsed before
             * use.
             */
            private List<String> spped;
            /**
             * jia_ratio is a float, the only fractional number in this reply.
             */
            private float jia_ratio;
            private String pure_version_android;
            private String gamename;

            public List<String> getSpped() {
                return spped;
            }

            public float getJia_ratio() {
                return jia_ratio;
            }

            public String getPure_version_android() {
                return pure_version_android;
            }

            public String getGamename() {
                return gamename;
            }
        }

        /**
         * last_new_id is an int, while url_gold_center is a text link.
         */
        public static class OtherBean {
            private int last_new_id;
            private String url_gold_center;

            public int getLast_new_id() {
                return last_new_id;
            }

            public String getUrl_gold_center() {
                return url_gold_center;
            }
        }

        /**
         * money, starcoin, avatar and the contact and id fields are all text.
         */
        public static class UinfoBean {
            private String money;
            private String starcoin;
            private String avatar;
            private String phone;
            private String phone2;
            private String mobile;
            private String id_card;

            public String getMoney() {
                return money;
            }

            public String getStarcoin() {
                return starcoin;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getPhone() {
                return phone;
            }

            /**
             * phone, phone2 and mobile are the only settable fields in the whole reply, so a
             * screen can update them in place.
             */
            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getPhone2() {
                return phone2;
            }

            public void setPhone2(String phone2) {
                this.phone2 = phone2;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getId_card() {
                return id_card;
            }
        }

        /**
         * Each news item has a title, a link in openurl and a date, all as text.
         */
        public static class NewsBean {
            private String post_title;
            private String openurl;
            private String post_date;

            public String getPost_title() {
                return post_title;
            }

            public String getOpenurl() {
                return openurl;
            }

            public String getPost_date() {
                return post_date;
            }
        }
    }
}
