/*
 * Loads a bitmap for a URL off the UI thread and caches it as a file in an "image" folder under
 * the app's external files directory. doInBackground uses the text after the last "/" as the file
 * name, decodes that cached file if it exists and decodes, and otherwise calls downloadBitmap to
 * stream the URL into the file and decode it. The result, possibly null, is handed to the listener
 * in onPostExecute. URLs ending in the same name share one cache file.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Задание для асинхронной загрузки изображения */
public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    //region Fields

    /** Событие получения изображения */
    private OnBitmapLoadedListener listener;

    /** Каталог загрузки изображения */
    private File imageDir;

    //endregion

    //region Public methods

    /**
     *  Конструктор класса
     * @param context Контекст
     * @param listener Событие загрузки
     */
    public BitmapLoadTask(Context context, OnBitmapLoadedListener listener) {
        this.listener = listener;

        String imageDirPath = context.getExternalFilesDir(null).getAbsolutePath() + "/image/";
        // The folder is not created here; each background method calls mkdirs before touching it.
        imageDir = new File(imageDirPath);
    }

    //endregion

    //region Private methods

    /**
     *  Функция загрузки изображения
     * @param url Адрес изображения
     * @return Изображение
     */
    private Bitmap downloadBitmap(String url) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL ulrn = new URL(url);
            is = ulrn.openStream();

            // For a path such as "a/b/pic.png" this gives "pic.png"; any query text stays in the
            // name.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            // mkdirs returns false when the folder already exists, so exists() lets the write go
            // ahead; if both fail, nothing is written and the decode below finds no file.
            if (imageDir.mkdirs() || imageDir.exists()) {
                BitmapFactory.decodeFile(imageDir + "/" + fileName);
                File file = new File(imageDir, fileName);
                fos = new FileOutputStream(file);
                int inputStreamValue;
                byte[] buffer = new byte[1024];
                while ((inputStreamValue = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, inputStreamValue);
                }
                // Closed before decoding so the whole file is on disk; the finally block's second
                // close is then harmless.
                fos.close();
            }
            return BitmapFactory.decodeFile(imageDir + "/" + fileName);
        } catch (Exception e) {
            // A bad URL, network or file error all end as a null bitmap.
            return null;
        } finally {
            try { if (is != null) is.close(); } catch (Exception ignored) {}
            try { if (fos != null) fos.close(); } catch (Exception ignored) {}
        }
    }

    //endregion

    //region Overriden methods

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            if (AppUtils.hasText(strings[0])) {
                String fileName = strings[0].substring(strings[0].lastIndexOf("/") + 1);
                Bitmap bitmap = null;
                boolean needDownload = false;
                if (imageDir.mkdirs()  || imageDir.exists()) {
                    File file = new File(imageDir, fileName);
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(imageDir + "/" + fileName);
                        // A cached file that cannot be decoded is downloaded again, overwriting
                        // it.
                        if (bitmap == null) {
                            needDownload = true;
                        }
                    } else {
                        needDownload = true;
                    }
                } else {
                    needDownload = true;
                }

                if (needDownload) {
                    bitmap = downloadBitmap(strings[0]);
                }
                return bitmap;
            }
        } catch (Exception ex) {}
        // Reached for an empty URL or after any exception.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread; the listener must accept null.
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
    }

    //endregion

    //region Event interface

    /** Событие получения изображения */
    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    //endregion
}
