// Stand-in for PictureSelector's picker entry (com.luck.picture.lib.model, under the short names its
// callers use): a(config) sets the options, a() gives the picker, a(context, callback) lists the
// device's images from MediaStore in a choice dialog and hands the chosen ones to the callback.
package com.luck.picture.lib.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class b_2 {

    /** Receives the chosen images. */
    public interface a_2 {
        void a(List<LocalMedia> resultList);
    }

    private static final b_2 INSTANCE = new b_2();
    private static FunctionConfig config = new FunctionConfig();

    public static void a(FunctionConfig functionConfig) {
        config = functionConfig;
    }

    public static b_2 a() {
        return INSTANCE;
    }

    public void a(Context context, final a_2 callback) {
        // Only images are listed, whatever type was set through p(), whereas the library lists
        // videos when a video type is chosen.
        final List<String> paths = queryImagePaths(context);
        final int max = config.getMaxSelectNum();
        final boolean[] checked = new boolean[paths.size()];
        String[] names = new String[paths.size()];
        for (int n = 0; n < paths.size(); n++) {
            names[n] = new File(paths.get(n)).getName();
            for (LocalMedia media : config.getSelectMedia()) {
                if (paths.get(n).equals(media.h())) {
                    checked[n] = true;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(max > 0 ? "Choose up to " + max + " images" : "Choose images")
                .setNegativeButton(android.R.string.cancel, null);
        if (paths.isEmpty()) {
            builder.setMessage("No images on this device");
        } else {
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                    if (isChecked && max > 0 && countChecked(checked) > max) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    }
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<LocalMedia> result = new ArrayList<>();
                    for (int n = 0; n < checked.length; n++) {
                        if (checked[n]) {
                            result.add(new LocalMedia(paths.get(n)));
                        }
                    }
                    callback.a(result);
                }
            });
        }
        builder.show();
    }

    private static int countChecked(boolean[] checked) {
        int count = 0;
        for (boolean c : checked) {
            if (c) {
                count++;
            }
        }
        return count;
    }

    /** Paths of the device's images, newest first. */
    private static List<String> queryImagePaths(Context context) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }
}
