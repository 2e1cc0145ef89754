/*
 * Loads button icons as drawables, looking first in the app's files directory and otherwise
 * downloading an icon archive whose PNGs are cached in memory and saved to that directory. setIcon
 * starts an IconLoader thread, which calls loadDrawable and posts the result to a
 * BackgroundHandler that sets the view's background. All loader threads share the single instance,
 * its map and its offline flag.
 */
package com.lorlevex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IconCache {

    private boolean offline;
    /**
     * The map is synchronized because preloading and archive extraction on loader threads can
     * write to it concurrently; keys are bare file names such as btn_like.png.
     */
    private Map cache;
    private final String extension = ".png";
    /**
     * This field is replaced on every getInstance call, so it holds the most recent caller's
     * context, while the instance is built only once.
     */
    private static Context appContext;
    private static IconCache instance;
    
    private IconCache() {
        cache = Collections.synchronizedMap(new HashMap(30));
    }
    
    public static IconCache getInstance(Context context) {
        appContext = context;
        if(instance == null){
            instance = new IconCache();
            // Preload icons already stored in the app's files directory
            if(new File(appContext.getFilesDir().getAbsolutePath()).exists()){               
                Bitmap bmp = null;
                for(ButtonIcon icon : ButtonIcon.values()){
                    // BTN_ROTATING is skipped because it has no file of its own.
                    if(!ButtonIcon.BTN_ROTATING.equals(icon)){
                        File file = new File(appContext.getFilesDir().getAbsolutePath(), icon.getFileName());
                        bmp = BitmapFactory.decodeFile(file.getPath());
                        if(bmp != null){
                            BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bmp);
                            instance.cache.put(icon.getFileName(), drawable);
                        }
                    }
                }
            }
        }
        return instance;
    }

    public final void setIcon(ButtonIcon type, View receiver){
        // The handler is created on the calling thread, so that thread needs a Looper, as the main
        // thread has, to run the background update.
        Handler handler = new BackgroundHandler(this, receiver);
        new IconLoader(this, type, receiver, handler).start();
    }
    
    /**
     * The method is synchronized on the instance, so only one icon is loaded or downloaded at a
     * time, and concurrent loaders never fetch the archive in parallel.
     */
    synchronized Drawable loadDrawable(Context appContext, ButtonIcon type) {       
        Drawable drawable = null;
        Bitmap bmp = null;       
        // The in-memory map is not consulted here; a file saved by an earlier download is decoded
        // again from disk.
        if(new File(appContext.getFilesDir().getAbsolutePath()).exists()){
            File file = new File(appContext.getFilesDir().getAbsolutePath(), type.getFileName());       
            bmp = BitmapFactory.decodeFile(file.getPath());
            
            if(bmp != null){
                Bitmap bm = bmp.copy(Bitmap.Config.ARGB_8888, true);
                Resources resources = appContext.getResources();
                drawable = new BitmapDrawable(resources, bm);
            }
        } 
        // The archive is downloaded only when no file could be decoded.
        if(drawable == null){
            drawable =  downloadIcons(appContext, type.getFileName());
        }                      
        return drawable;
    }

    // Downloads the icon archive, caches and stores every PNG in it, and returns the requested one
    private Drawable downloadIcons(Context appContext, String fileName) {   
        HttpURLConnection c = null;
        try {
            Drawable drawable = null;
            // After an UnknownHostException sets offline, a download is attempted only when
            // CommonUtils reports a network; otherwise null is returned without trying.
            if(!offline || CommonUtils.isNetworkAvailable(appContext)){
                URL url = new URL("http://cdn.adsdk.example/SDKFiles/android_icons_1.3.zip");
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                File checkFile = new File(appContext.getFilesDir().getAbsolutePath());            
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(c.getInputStream()));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                ZipEntry ze;
                int count;
                FileOutputStream fout;
                byte[] buffer = new byte[2048];

                while ((ze = zis.getNextEntry()) != null) {
                    // Each entry is read fully into baos before decoding, and the finally block
                    // below resets baos so the next entry starts empty.
                    while ((count = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                    }
                    try {
                        String filename = ze.getName();
                        // Only names containing .png after their first character are kept; other
                        // entries are read and discarded.
                        if(filename.indexOf(extension) > 0){
                            Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                            BitmapDrawable drawab = new BitmapDrawable(appContext.getResources(), bmp);
                            int index = filename.lastIndexOf("/");
                            if (index >= 0) {
                                // Folder prefixes are stripped, so icons/btn_like.png is stored as
                                // btn_like.png, the key form ButtonIcon uses.
                                filename = filename.substring(index + 1);
                            }
                            cache.put(filename, drawab);
                            
                            // The raw PNG bytes are written to the files directory, not the
                            // decoded bitmap, so later loads find them on disk.
                            if(checkFile.canWrite()){
                                if(!checkFile.exists()){
                                    checkFile.mkdirs();
                                }
                                fout = new FileOutputStream(appContext.getFilesDir().getAbsolutePath() + "/" + filename);
                                fout.write(baos.toByteArray());
                                fout.close();
                            }
                        } 
                    }catch (Exception e) {
                        Log.w("com.lorlevex", "WRITE_EXTERNAL_STORAGE permission is required");
                    }finally{
                        baos.reset();
                    }    
                }
                zis.close();
                // The requested icon is returned if the archive held it, else null; every other
                // extracted icon stays in the map.
                if(cache.containsKey(fileName)){
                    drawable = (Drawable) cache.get(fileName);
                }
            }                                        
            return drawable;
        } catch(UnknownHostException uhe) {
            // Marks the cache offline so later calls check for a network before trying again.
            offline = true;
            Log.w("com.lorlevex", "Not connected to the internet");
            return null;
        } catch (Exception e) {
            Log.e("com.lorlevex", e.toString());
            return null;
        }finally{
            if(c != null){
                try{
                    c.disconnect();
                } catch(Exception e) {
                    Log.w("com.lorlevex", e.toString());
                }
            }        
        }       
    }
}
