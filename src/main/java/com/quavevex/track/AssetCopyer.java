/*
 * Copies each top-level asset that is a plain file into the app's external files directory under
 * the same name, overwriting any earlier copy.
 */
package com.quavevex.track;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyer {

    private Context mContext;

    public AssetCopyer(Context context) {
        mContext = context;
    }

    public void copy() throws IOException {
        for (String name : mContext.getAssets().list("")) {
            // Entries that list children of their own are directories and are skipped, so only
            // files are opened.
            if (name.contains("/") || mContext.getAssets().list(name).length > 0) continue;
            try (InputStream in = mContext.getAssets().open(name);
                 OutputStream out = new FileOutputStream(new File(mContext.getExternalFilesDir(null), name))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
    }
}
