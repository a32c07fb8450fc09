/*
 * Mirrors the skin JSON level by level: data, then android, then the two icon lists, reached
 * through a getter chain such as getData().getAndroid().getSelectedImages(). A level missing from
 * the JSON comes back null, so callers check each step before going deeper.
 */
package cn.ellator.thmovie.film.data;

import java.util.List;

/**
 * 底部tab皮肤，Gson映射
 * {"data":{"android":{"unseletetedImages":[{"url":..}],"selectedImages":[{"url":..}]}}}
 */
public class TabImages {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean {
            /**
             * 未选中图标，键名沿用接口的拼写
             */
            private List<UnseletetedImagesBeanX> unseletetedImages;
            /**
             * 选中图标
             */
            private List<SelectedImagesBeanX> selectedImages;

            public List<UnseletetedImagesBeanX> getUnseletetedImages() {
                return unseletetedImages;
            }

            public List<SelectedImagesBeanX> getSelectedImages() {
                return selectedImages;
            }

            /**
             * Same shape as SelectedImagesBeanX but a separate type, so an unselected list cannot
             * be passed where a selected one is expected.
             */
            public static class UnseletetedImagesBeanX {
                private String url;

                public String getUrl() {
                    return url;
                }
            }

            public static class SelectedImagesBeanX {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
