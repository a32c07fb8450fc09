/*
 * Declares the layout id and the view, data and listener setup hooks a page implements.
 */
package cn.ellator.thmovie.film.bridge;

public interface PageInitializer {

    int getLayoutResID();

    void initView();

    void initData();

    void initListener();
}
