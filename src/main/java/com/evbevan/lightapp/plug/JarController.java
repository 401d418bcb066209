/*
 * Loads a class from a jar at runtime and forwards page and version requests to it. On
 * construction, LoadClass copies the bundled jar resource into a private app directory if no copy
 * exists yet. It opens that file with a DexClassLoader whose parent is the app's class loader and
 * instantiates Constants.ClassName as IDynamic. getInstance keeps one shared controller, so the
 * jar is loaded once per process. When loading fails, lib stays null and every accessor returns 0
 * or null.
 */
package com.evbevan.lightapp.plug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.evbevan.lightapp.view.common.BaseFragment;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**************************************************************************************
 ** 应用动态加载类
 *************************************************************************************/
public class JarController
{
	private static JarController instance = null;
    
    /**
     * The dynamic interface descriptor 
     */
    private IDynamic lib;
    
    /**
     * context context
     */
    private Context context;
 
    /**
     * The constructor
     */
    public JarController(Context context) {
        this.context = context;
        LoadClass(context);
    }
    
    /**
     * Sets the shared DOWNLOAD_PATH to a lightapp folder on external storage only when the card is
     * mounted; otherwise it returns whatever the field already held, which is null if it was never
     * set.
     */
    public String initPath(Context context){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    //判断sd卡是否存在  
		if(sdCardExist) 
		{  
			Constants.DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lightapp";
		}   
		return Constants.DOWNLOAD_PATH;
	}
    
    /**
     * Gets the instance of the JarController
     * 
     * @return intance
     */
    public static JarController getInstance(Context context) {
        // The context from the first call builds the instance; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (JarController.class) {
                if (instance == null) {
                    instance = new JarController(context);
                }
            }
        }
        return instance;
    }
 
    /**
     * Loads the class from the Jar file
     * 
     * @param context context
     */
    @SuppressLint("NewApi")
	private void LoadClass(Context context) {
    	// The jar copy lives in the app's private jar directory and the optimized dex output goes
    	// to a separate private dex directory, both reached through the application context.
    	File		jarDir			 = context.getApplicationContext().getDir("jar", Context.MODE_PRIVATE);
    	String 	    dexPath 		 = jarDir.getAbsolutePath() + File.separator + Constants.JarName;
    	File 	    dexOutputDirs    = context.getApplicationContext().getDir("dex", Context.MODE_PRIVATE);
    	File		jar_dex			 = new File(dexPath);
        
        //jar不存在时从类路径资源中取出
    	if(!jar_dex.exists())
		{
			// Copies the resource only once; later launches reuse the file that is already
			// present.
			write2SDFromInput(jarDir.getAbsolutePath() + File.separator, Constants.JarName, context.getClassLoader().getResourceAsStream(Constants.res));
		}
        DexClassLoader loader = new DexClassLoader(
        		dexPath,
                dexOutputDirs.getAbsolutePath(),
                null,
                context.getClassLoader()
        );
 
        try {
            //通过反射加载jar中的PlugInJar类，得到相应的对象即可
            Class<?> LibProviderClazz = loader.loadClass(Constants.ClassName);
            // newInstance needs a public no-argument constructor; any load, cast or instantiation
            // error is printed and leaves lib null.
            lib = (IDynamic)LibProviderClazz.newInstance();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * 从inputstream流中将数据写入文件中
     */
    private File write2SDFromInput(String path, String fileName, InputStream input){
		File file = null;
		try{
			File dir_file = new File(path);
			if(!dir_file.exists())
			{
				dir_file.mkdirs();
			}
			
			file = new File(path, fileName);
			file.createNewFile();
			FileOutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Reads the stream in 1024-byte chunks until read returns -1 at end of stream.
			while ((length = input.read(buffer)) != -1) 
			{
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
		} catch (Exception e){
			e.printStackTrace();
			// 资源缺失或复制失败时删除不完整的文件，下次启动重新复制
			if (file != null) {
				file.delete();
			}
		} finally {
			// The input stream is closed whether the copy succeeded or failed.
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
     
    public int getVersion()
	{
		// Each accessor answers 0 or null when the class never loaded, so callers get an empty
		// result rather than an exception.
		return lib != null ? lib.getVersion() : 0;
	}
    
	public BaseFragment page1()
	{
		return lib != null ? lib.page1() : null;
	}
	
	public BaseFragment page2()
	{
		return lib != null ? lib.page2() : null;
	}
	
	public BaseFragment page3()
	{
		return lib != null ? lib.page3() : null;
	}
	
	public BaseFragment page4()
	{
		return lib != null ? lib.page4() : null;
	}
}
