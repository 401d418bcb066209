/*
 * Manages the app's on-disk folders for JSON, image, database and temporary files, all placed
 * under one base directory. getInstance keeps a single FileManager and stores the given context in
 * a static field, which later path lookups, preference reads and asset opens use. Each path getter
 * computes its folder once from getBOCPath, caches it in a static field, and creates the folder
 * whenever it is missing. getBOCPath reads the base from shared preferences, falling back to
 * getAvailableDirectory, which prefers the external files directory and records it. The write,
 * copy and read helpers catch I/O errors and report failure through a boolean, null or partial
 * result.
 */
package com.evbevan.lightapp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.evbevan.lightapp.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 此类是文件管理类，包括获得相关目录地址、删缓存、删json数据。。。
 *
 */
public class FileManager {

    /**
     * 提供三种文件类型：图片，json，数据库
     */
    public enum FileType{
        IMAGE, JSON, DB
    }

    /**
     * Base directory returned when external storage is not mounted.
     */
    private static final String DEFAULT_BOC_PATH = "/data/data/com.bochk.com";
    /**
     * Preference key under which the chosen base directory is stored.
     */
    private static final String BOC_PATH_KEY = "boc_path_key";
    /**
     * 单例
     */
    private static FileManager manager;
    /**
     * Overwritten by every getInstance call, so the most recent context is the one used for
     * preferences, assets and the external directory.
     */
    private static Context mApplicationContext;

    /**
     * Each of these paths is computed on first use and then kept, so a later change to the stored
     * base does not move the folders within the same process.
     */
    private static String JSON_PATH;
    private static String CACHE_PATH;
    private static String IMAGE_PATH;
    private static String DB_PATH;

    public static synchronized FileManager getInstance(Context context){
        // Set before the null check, so callers who get the existing instance still replace the
        // shared context.
        mApplicationContext = context;
        if (manager == null) {
            manager = new FileManager();
        }
        return manager;
    }

    /**
     *
     * @return 获取访问json文件夹的路径
     */
    public String getJsonFilePath(){
        if (JSON_PATH == null) {
            JSON_PATH = getBOCPath() + "/json";
        }
        File jsonDir = new File(JSON_PATH);
        // The folder is recreated on every call, so a folder deleted by clearJsonData comes back
        // on the next path request.
        if (!jsonDir.exists()){
            jsonDir.mkdirs();
        }
        return JSON_PATH;
    }

    /**
    *
    * @return 获取文件暂时存放的缓存地址
    */
    public String getCachePath(){
        if (CACHE_PATH == null) {
            CACHE_PATH = getBOCPath() + "/temp";
        }
        File imageDir = new File(CACHE_PATH);
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }
        return CACHE_PATH;
    }

    /**
    * 清空json数据，适用于清空缓存时，重新创建，节约创建时间。
    */
    public void clearJsonData(){
        // Calling the getter first recreates the folder if it is absent, so the exists check
        // passes whenever mkdirs succeeded.
        String jsonPath = getJsonFilePath();
        File jsonDir = new File(jsonPath);
        if(jsonDir.exists())
            Utils.deleteFile(jsonDir);
    }

    /**
     * Deletes only plain files directly inside the temp folder; subfolders and their contents
     * stay. Returns false only when an exception is thrown, not when an individual delete reports
     * failure.
     */
    public boolean deleteCache(){
        boolean succ = true;
        try{
            String cachePath = getCachePath();
            File cacheFold = new File(cachePath);
            if(cacheFold.exists() && cacheFold.isDirectory()){
                File[] files = cacheFold.listFiles();
                if(files != null && files.length > 0){
                    for (File file: files){
                        if(file.exists() && file.isFile())
                            file.delete();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            succ = false;
        }
        return succ;
    }

    /**
     *
     * @return 获取图片文件加的访问路径
     */
    public String getImagePath(){
        if (IMAGE_PATH == null) {
            IMAGE_PATH = getBOCPath() + "/image";
        }
        File imageDir = new File(IMAGE_PATH);
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }
        return IMAGE_PATH;
    }

    public String getDbPath(){
        if (DB_PATH == null) {
            DB_PATH = getBOCPath() + "/db";
        }
        File imageDir = new File(DB_PATH);
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }
        Log.e("DBPATH",DB_PATH);
        return DB_PATH;
    }



    /**************************Json level API****************************/

    private String getBOCPath(){
        // The default argument is evaluated on every call, so getAvailableDirectory runs, and may
        // rewrite the preference, even when a base is already stored.
        SharedPreferences sharedPreferences = PreferenceManager.getPreference(mApplicationContext);
        return sharedPreferences.getString(BOC_PATH_KEY, getAvailableDirectory());
    }

    /**
     * Writes str in the platform default charset and replaces any existing file of that name.
     * Returns true only after both the write and the flush succeed.
     */
    public boolean writeJsonToFile(String str, String fileName){
        boolean success = false;
        String filePath = getJsonFilePath() + "/" + fileName; //the target file

        OutputStream fout = null;
        try{
            fout = new FileOutputStream(filePath);
            byte[] bytes = str.getBytes();
            fout.write(bytes, 0, bytes.length);
            fout.flush();
            success = true;
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (fout!=null) {
                try {
                    fout.close();
                } catch (Exception e){}
            }
        }

        return success;
    }

    /**
     * A null type matches no branch, leaving filePath empty, so the name is checked as /fileName
     * at the filesystem root.
     */
    private boolean existsFile(FileType type, String fileName){
        String filePath = "";
        if(type == FileType.JSON)
            filePath = getJsonFilePath();
        else if(type == FileType.IMAGE)
            filePath = getImagePath();
        else if(type == FileType.DB)
            filePath = getDbPath();
        filePath = filePath + "/" +fileName; //the target file
        File file = new File(filePath);
        return file.exists();
    }

    public boolean existsJsonFile(String jsonFile){
        // Appends the .json suffix if it is missing, e.g. home becomes home.json. readJsonFromFile
        // applies the same rule, so both see the same file.
        if(!jsonFile.endsWith(".json"))
            jsonFile += ".json";
        return existsFile(FileType.JSON, jsonFile);
    }

    public boolean existsImageFile(String imageFile){
        return existsFile(FileType.IMAGE, imageFile);
    }

    public boolean existsDbFile(String dbFile){return existsFile(FileType.DB,dbFile);};

    /**
     * The asset name doubles as the target file name. DB or null matches neither branch, so the
     * target becomes /fileName.
     */
    public boolean copyFileFromAssets(FileType type, String fileName){
        boolean succ = true;
        InputStream mAssetsis = null;
        OutputStream mCachefos = null;
        try{
            String filePath = "";
            if(type == FileType.JSON)
                filePath = getJsonFilePath();
            else if(type == FileType.IMAGE)
                filePath = getImagePath();

            filePath = filePath + "/"+fileName; //the target file
            mAssetsis = mApplicationContext.getAssets().open(fileName);
            mCachefos = new FileOutputStream(filePath);
            int len;
            byte[] buff = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while((len = mAssetsis.read(buff)) > 0){
                mCachefos.write(buff, 0, len);
            }
            mCachefos.flush();
        }catch(Exception e){
            e.printStackTrace();
            succ = false;
        }finally{
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            if(mAssetsis != null) {
                try {
                    mAssetsis.close();
                } catch(Exception e){}
            }
            if(mCachefos != null) {
                try {
                    mCachefos.close();
                }catch(Exception e){}
            }
        }
        return succ;
    }

    public boolean copyJsonFileFromAssets(String jsonFile){
        return copyFileFromAssets(FileType.JSON, jsonFile);
    }

    public boolean copyImageFileFromAssets(String imageFile){
        return copyFileFromAssets(FileType.IMAGE, imageFile);
    }

    /**
     * Returns null for a null name or a missing file. Otherwise returns the file's lines, read in
     * the platform default charset and joined without line breaks.
     */
    public String readJsonFromFile(String jsonFile){
        String res=null;
        if(jsonFile == null)
            return res;
        if(!jsonFile.endsWith(".json"))
            jsonFile += ".json";
        StringBuffer resBuff = new StringBuffer("");
        FileInputStream fin = null;
        BufferedReader reader = null;
        try{
            String filePath = getJsonFilePath() + "/" + jsonFile; //the target file
            File file = new File(filePath);
            if(!file.exists()) {
                return res;
            }
            fin = new FileInputStream(file);
            String line = "";
            reader = new BufferedReader(new InputStreamReader(fin));
            // readLine strips line terminators, so multi-line JSON comes back as a single line.
            while ((line = reader.readLine()) != null){
                resBuff.append(line);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (fin!=null) {
                try {
                    fin.close();
                } catch (Exception e){}
            }
            if (reader!=null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        // 读取出错时返回已读取的部分
        res = resBuff.toString();
        return res;
    }

    /**
     * 外存可用时，获得外存的一个位置。
     */
    private String getAvailableDirectory(){
        // When storage is unmounted, the fallback is returned without being stored, so the next
        // call checks the storage state again.
        String outDir = DEFAULT_BOC_PATH;

        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            outDir = DEFAULT_BOC_PATH;
        } else{
            // The app-specific external files directory becomes the base and is created if needed.
            outDir = "" +  mApplicationContext.getExternalFilesDir(null);
            File file = new File(outDir);
            if (!file.exists()){
                file.mkdirs();
            }

            // save the new path to shared preference
            SharedPreferences sharedPreferences = PreferenceManager.getPreference(mApplicationContext);
            // commit writes synchronously, so the next getBOCPath read finds this value.
            sharedPreferences.edit().putString(BOC_PATH_KEY, outDir).commit();
        }
        return outDir;
    }


}
