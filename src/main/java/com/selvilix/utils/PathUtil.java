/*
 * Supplies directory paths for downloaded patch files and a fixed package name. The paths are
 * built once when the class loads; the internal one asks MineApplication for its files directory,
 * so that application instance must exist before this class is first used. getiLodoPatchDir
 * prefers a folder on external storage and falls back to the internal folder when the external one
 * cannot be created.
 */
package com.selvilix.utils;

import android.os.Environment;

import com.selvilix.application.MineApplication;

import java.io.File;

public class PathUtil {
	 /**
	  * Ends with a separator so callers can append a file name directly.
	  */
	 private static final String RENSARIO_DIR = Environment.getExternalStorageDirectory()+File.separator+"rensaRio"+File.separator;
	 private static String RENSARIO_INTER_DIR = MineApplication.getMineApplication().getFilesDir() + File.separator + "rensaRio" + File.separator + "patch" + File.separator;
	 private static final String RENSARIO_PATCH_DIR = RENSARIO_DIR+"patch"+File.separator;
	 
	 private static final String BIKE_GAME_PACKAGENAME = "com.rensaRio.rensaRioBike";
	 
	 public static String getiLodoDirectory() {
	    	File f=new File(RENSARIO_DIR);
			if(!f.exists()){
				f.mkdirs();
			}
	    	
	    	return RENSARIO_DIR;
	    }
	 
	 public static String getiLodoPatchDir() {    	
			File f=new File(RENSARIO_PATCH_DIR);
			// The second exists check detects that mkdirs failed on external storage.
			if(!f.exists()){
				f.mkdirs();
			}
			// Fall back to the app's internal files directory if external storage is unavailable
			if(!f.exists()) {
				f=new File(RENSARIO_INTER_DIR);
				if(!f.exists()){
					f.mkdirs();
				}
				// Returns the internal path even if its own mkdirs failed.
				return RENSARIO_INTER_DIR;
			}
	    	
	    	return RENSARIO_PATCH_DIR;
	    }
	 
	 public static String getBikeGamePackageName() {
		 return BIKE_GAME_PACKAGENAME;
	 }
}
