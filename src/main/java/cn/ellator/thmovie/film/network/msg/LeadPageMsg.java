/*
 * Adds the data list to the shared code and msg fields. data is null when the JSON has no data key
 * and empty when the array is empty.
 */
package cn.ellator.thmovie.film.network.msg;

import java.util.List;

/**
 * 启动页、广告页接口返回，Gson映射{"code":0,"msg":"","data":[{"img":..,"url":..}]}
 */
public class LeadPageMsg extends ResponseBaseMsg {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 图片地址
         */
        private String img;
        /**
         * 点击跳转地址
         */
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
