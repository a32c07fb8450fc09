// Stand-in for PictureSelector's FunctionConfig (com.luck.picture.lib.model): the picker's options,
// set through the short names its callers use. The picker stand-in reads the image cap and the
// already-selected images; the other options (crop, compression, camera, preview, colours) are kept
// as given, since it shows a plain list without those features.
package com.luck.picture.lib.model;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {

    private int selectType;
    private int cropMode;
    private boolean compress;
    private boolean a;
    private boolean b;
    private int maxSelectNum;
    private int selectMode;
    private boolean showCamera;
    private boolean enablePreview;
    private boolean enableCrop;
    private boolean previewVideo;
    private int i;
    private int j;
    private int k;
    private int d;
    private int cropW;
    private int cropH;
    private boolean checkNumMode;
    private int compressFlag;
    private int themeColor;
    private int eColor;
    private int fColor;
    private int gColor;
    private int hColor;
    private List<LocalMedia> selectMedia = new ArrayList<>();

    public void p(int selectType) { this.selectType = selectType; }

    public void q(int cropMode) { this.cropMode = cropMode; }

    public void d(boolean compress) { this.compress = compress; }

    public void d(int value) { d = value; }

    public void a(boolean value) { a = value; }

    public void a(List<LocalMedia> selectMedia) { this.selectMedia = selectMedia; }

    public void b(boolean value) { b = value; }

    public void r(int maxSelectNum) { this.maxSelectNum = maxSelectNum; }

    public void s(int selectMode) { this.selectMode = selectMode; }

    public void e(boolean showCamera) { this.showCamera = showCamera; }

    public void e(int color) { eColor = color; }

    public void f(boolean enablePreview) { this.enablePreview = enablePreview; }

    public void f(int color) { fColor = color; }

    public void g(boolean enableCrop) { this.enableCrop = enableCrop; }

    public void g(int color) { gColor = color; }

    public void h(boolean previewVideo) { this.previewVideo = previewVideo; }

    public void h(int color) { hColor = color; }

    public void i(int value) { i = value; }

    public void j(int value) { j = value; }

    public void k(int value) { k = value; }

    public void l(int cropW) { this.cropW = cropW; }

    public void m(int cropH) { this.cropH = cropH; }

    public void c(boolean checkNumMode) { this.checkNumMode = checkNumMode; }

    public void c(int compressFlag) { this.compressFlag = compressFlag; }

    public void o(int themeColor) { this.themeColor = themeColor; }

    int getMaxSelectNum() { return maxSelectNum; }

    List<LocalMedia> getSelectMedia() { return selectMedia; }
}
