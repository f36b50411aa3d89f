package com.privetra.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFiles {

    /**
     * The asset's text as it is stored, or "" when it can't be read.
     */
    public static String readAsset(String name) {
        try (InputStream in = ContextHolder.getContext().getAssets().open(name)) {
            return FileUtils.readStream(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static void copyRawResource(int rawResId, File dst) {
        try (InputStream in = ContextHolder.getContext().getResources().openRawResource(rawResId);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            dst.delete();
            throw new RuntimeException("Could not copy raw resource to " + dst, e);
        }
    }
}
