package cn.ellator.thmovie.film.host;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Host setting: for an app that targets an SDK before 30, the framework has the device's media
 * provider scan a file:// camera output before the camera is started. Robolectric has no media
 * provider; this scan keeps the file's own address, so the camera writes where the app reads.
 */
@Implements(MediaStore.class)
public class DeviceMediaScan {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
