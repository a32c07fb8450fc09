// Stand-in for PictureSelector/uCrop's LocalMedia (com.yalantis.ucrop.entity): one picked image,
// under the short names its callers use: h() its path, c() whether a compressed copy exists, d() that copy.
package com.yalantis.ucrop.entity;

public class LocalMedia {

    private final String path;
    private boolean compressed;
    private String compressPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String h() {
        return path;
    }

    public boolean c() {
        return compressed;
    }

    public String d() {
        return compressPath;
    }
}
