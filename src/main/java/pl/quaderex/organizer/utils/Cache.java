/*
 * Keeps downloaded bitmaps on disk in a subfolder of the app cache directory, one file per key.
 * Each file is named by the MD5 of the key plus EXTENSION. A singleton created on first use holds
 * the folder. getBitmap decodes an existing file through Picasso and returns null on a miss or an
 * error. saveBitmap writes only when no file exists yet for the key.
 */
package pl.quaderex.organizer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.quaderex.organizer.app.OrganizerApp;

public class Cache {

    public static final String EXTENSION = ".jpg";

    private final static String NAME = "cached_bmp";
    private static final String TAG = Cache.class.getSimpleName();

    private static Cache sInstance;

    /**
     * Created on first use; the folder is fixed from then on.
     */
    public static Cache instance(){
        if (sInstance == null){
            sInstance = new Cache();
        }
        return sInstance;
    }

    private final File mDir;

    private Cache(){
        mDir = getDiskCacheDir(OrganizerApp.getInstance(),NAME);
    }

    /**
     * mkdirs returns false when the folder already exists, and then a second attempt runs. Errors
     * are printed, and the File is returned in every case, so the folder may not exist.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        String temp = context.getCacheDir().getPath();
        if(!TextUtils.isEmpty(temp)) cachePath = temp;
        File f = new File(cachePath + File.separator + uniqueName);
        try{
                boolean created = f.mkdirs();
                if(!created) {
                    f.mkdirs();
                }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return f;
    }

    /**
     * Hashing the key lets any string, such as a URL, map to a valid file name, and the same key
     * always maps to the same path.
     */
    public String getBitmapPath(String key){
        return mDir.getAbsolutePath() + File.separator + InforUtils.toMD5(key) + EXTENSION;
    }




    public Bitmap getBitmap(String key){
        Bitmap out = null;
        try{
            try{
                File f = new File(getBitmapPath(key));
                // A missing file gives null without calling Picasso; any failure is logged and
                // also gives null.
                if(f.exists()){
                    // Picasso's get() blocks and throws on the main thread, so this method must
                    // run on a background thread.
                    out = Picasso.with(OrganizerApp.getInstance()).load(f.getAbsoluteFile()).get();
                }
            }catch (Throwable t){
                Logger.e(TAG, t.getMessage(),t);
            }
        }catch (Throwable ignore){
        }
        return out;
    }


    /**
     * A null bitmap or an existing file makes this a no-op, so the first image stored for a key is
     * kept.
     */
    public void saveBitmap(String key,Bitmap bmp){
        if(bmp == null){
            return;
        }
        String path = getBitmapPath(key);
        FileOutputStream out = null;
        try {
            File f = new File(path);
            if(f.exists()) {
               return;
            }
            // Written to a file of its own first and then renamed, so a reader never sees a
            // half-written image.
            File tmp = File.createTempFile("bitmap", null, f.getParentFile());
            out = new FileOutputStream(tmp);
            // The quality argument has no effect on PNG output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Closed before the rename so all bytes are flushed; the second close in finally does
            // nothing on an already closed stream.
            out.close();
            tmp.renameTo(f);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
