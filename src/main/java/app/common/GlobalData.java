package app.common;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Data shared between screens: the server's country names and the bitmap handed to the preview and crop screens. */
public class GlobalData {
    public static ArrayList<String> COUNTRY_LIST = new ArrayList<>();
    public static Bitmap sharedBitmap;
}
