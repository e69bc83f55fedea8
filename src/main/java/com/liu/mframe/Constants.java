/*
 * Holds app-wide constants: a family of storage folder paths, each made by appending a subfolder
 * to SDFilePath, which sits under the external storage root. It also holds the three action names
 * that the base screens' handleActionError compares against to choose how an error is shown.
 */
package com.liu.mframe;

import com.liu.mframe.helps.EnvironmentStateHelper;

public class Constants {
    /**
     * Evaluated once, when the class is first loaded, so every path below keeps the root seen at
     * that moment.
     */
    public static final String ExternalStorageRootPath = EnvironmentStateHelper.getExternalStorageDirectory().getPath();
    public static final boolean SECRET = true;
 
    public static final String SDFilePath =  ExternalStorageRootPath + "/KKPSY/";
    
    public static final String CameraTempFilePath =  SDFilePath + "CameraFile/";
    
    public static final String ImageCachePath =  SDFilePath + "ImageCache/";

    public static final String BLURIMAGEPATH =  SDFilePath + "BlurImageCache/";

    public static final String OfflineDatePath =  SDFilePath + "OfflineDate/";

    public static final String ViewDataCachePath =  SDFilePath + "ViewDataCache/";

    public static final String GameDownloadPath =  SDFilePath + "GameDownload/";

    public static final String ViewActionHandle_Error_Exception="exception";
    public static final String ViewActionHandle_Error_Server="serverError";
    public static final String ViewActionHandle_Error_VOLLEY="volleyError";
}
