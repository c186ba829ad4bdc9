/*
 * Declares bitmap helpers for rotating, saving with a given quality and format, and finding the
 * cache directory path.
 */
package me.torrenor.papagame.util.interfaces;

import android.graphics.Bitmap;

import java.io.File;

public interface IFileHandler {
    /**
     * pIsRecycle indicates whether the source bitmap is recycled after rotation.
     */
    public Bitmap rotateBitmapFile(Bitmap a_Bitmap, int a_iRotateAngle, boolean pIsRecycle);
    public boolean saveBitmap(File pBitmapFile, Bitmap a_Bitmap, int a_iQuality, Bitmap.CompressFormat a_ImageFormat);
    public String getCacheDir();
}
