/*
 * Reads the "pref_background" preference, a stored image URI, and turns it into a Drawable that is
 * kept in static fields together with two alpha levels and a flag. Callers run Load first and then
 * read those fields. Load resolves the URI to a file path through the content resolver and decodes
 * that file. An empty preference means no background and fully opaque panels.
 */
package com.calnevio.math;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;

public class BackgroundUtils {

    /**
     * All state is static, so every caller sees the values set by the most recent Load.
     */
    public static class Background{

        public static Drawable background = null;
        /**
         * These are only starting values; each Load call overwrites both alpha fields.
         */
        public static Integer alpha = 220;
        public static Integer alpha_dark = 240;
        public static Boolean hasBackground = false;

        public static void Load(Context context){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String str_uri = pref.getString("pref_background","");

            // The empty string is the "no background" marker, so panels go fully opaque (255 of
            // 255).
            if ("".equals(str_uri)) {
                hasBackground = false;
                background = null;
                alpha = 255;
                alpha_dark = 255;
            }
            else {
                // With an image set, panels drop to 200 so the picture shows through, while darker
                // elements stay at 240.
                alpha = 200;
                alpha_dark = 240;

                Uri imageUri = Uri.parse(str_uri);
                // Any failure while resolving the path or decoding leaves background null, so
                // hasBackground ends false while the alphas keep their image-mode values.
                try {
                    File f = new File(getRealPathFromURI(context, imageUri));
                    background = Drawable.createFromPath(f.getAbsolutePath());
                }
                catch (Exception ex){
                    ex.getMessage();
                    background = null;
                }
                hasBackground = background != null;
            }

        }

        /**
         * Wraps the bitmap using the context's resources.
         */
        public Drawable ConvertBitmapToDrawable(Context context, Bitmap bitmap){
            BitmapDrawable converted = new BitmapDrawable(context.getResources(), bitmap);

            return converted;
        }

        /**
         * Queries the provider for the URI and reads the MediaStore DATA column of the first row;
         * when the query returns null, the URI's own path is used as is.
         */
        private static String getRealPathFromURI(Context context, Uri contentUri) {
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    return cursor.getString(idx);
                } finally {
                    cursor.close();
                }
            }
        }

    }
}
