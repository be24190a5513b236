/*
 * Holds the database version, preference key names and the external storage folder layout, and
 * creates and clears those folders. Every folder path ends with a separator, so sub-paths can be
 * appended directly. Loading the class creates the folders, and clearData empties four of them.
 */
package com.renronor.data.android;

import android.os.Environment;

import com.renronor.util.android.LogHelper;

import java.io.File;

public class DBParam {

    public static final int DB_VERSION = 1;
    public static final int MAX_TOP_CITY_NUM = 4;
    public static final int DEFAULT_CITY_ID = 19;
    public static final String IDS = "www.mapvendor.example";
    /**
     * Not a compile-time constant, so reading this or any path built from it loads the class and
     * runs the static block. Reading the int constants and the plain String literals is inlined at
     * compile time and does not.
     */
    public static final String EXTERNAL_STORAGE_FOLDER = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + IDS + File.separator;
    public static final String EXTERNAL_STORAGE_CAMERA_FOLDER = EXTERNAL_STORAGE_FOLDER
            + "c"
            + File.separator;
    public static final String EXTERNAL_STORAGE_IMAGE_FOLDER = EXTERNAL_STORAGE_FOLDER
            + "i"
            +
            File.separator;
    public static final String EXTERNAL_STORAGE_DATA_FOLDER = EXTERNAL_STORAGE_FOLDER
            + "d"
            + File.separator;
    public static final String EXTERNAL_STORAGE_VIDEO_FOLDER = EXTERNAL_STORAGE_FOLDER
            + "v"
            + File.separator;
    /**
     * For example, with root folder R, the database file is R/d/ids.data, inside the data folder.
     */
    public static final String DB_PATH = EXTERNAL_STORAGE_DATA_FOLDER + "ids.data";
    public static final String MARK_PIC_PATH = EXTERNAL_STORAGE_IMAGE_FOLDER
            + "mark"
            +
            File.separator;
    public static final String MALL_PIC_PATH = EXTERNAL_STORAGE_IMAGE_FOLDER
            + "mall"
            +
            File.separator;
    public static final String SHOP_PIC_PATH = EXTERNAL_STORAGE_IMAGE_FOLDER
            + "shop"
            + File.separator;
    public static final String APP_START_FIRST_TIME = "start_first_time";
    public static final String USER_SN = "user_sn";
    public static final String VERSION_CODE = "version_code";
    public static final String MARK_LOCAL_ID = "mark_local_id";
    public static final String TOP_CITIES = "top_city_";
    public static final String DOWNLOAD_ONLY_ON_WIFI = "download_only_on_wif";
    public static final String KEY_CITY_LIST_DATA_FILE = "city_list_data_file";
    public static final String KEY_SHOP_TYPE_DATA_FILE = "shop_type_data_file";

    /**
     * Uses mkdir, which creates only the last folder, so the parent must already exist. A folder
     * that already exists is left alone and nothing is logged.
     */
    private static void createDir(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            if (folder.mkdir()) {
                LogHelper.i("[Storage]", String.format("Created folder -%s-.", dir == null ? "" : dir));
            }
            else {
                LogHelper.i("[Storage]", String.format("Create folder -%s- failed!", dir == null ? "" : dir));
            }
        }
    }

    /**
     * Deletes everything inside dir, emptying each subfolder before deleting it because a folder
     * must be empty to be removed; dir itself is kept. A missing or unlistable folder is skipped.
     */
    private static void deleteDir(String dir) {
        File folder = new File(dir);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Taken before the delete, after which the file is no directory any more.
                    boolean isDir = file.isDirectory();
                    if (isDir) {
                        deleteDir(file.getAbsolutePath());
                    }

                    if (file.delete()) {
                        LogHelper.i("[Storage]", String.format(
                                "Deleted %s -%s-.",
                                isDir ? "folder" : "file",
                                file.getName() == null ? "" : file
                                        .getName()));
                    } else {
                        LogHelper.i("[Storage]", String.format(
                                "Delete %s -%s- failed!",
                                isDir ? "folder" : "file",
                                file.getName() == null ? "" : file
                                        .getName()));
                    }
                }
            }
        }
    }

    public static void createData() {
        // The root must come first, because createDir cannot create it on the way to a subfolder.
        createDir(EXTERNAL_STORAGE_FOLDER);
        createDir(EXTERNAL_STORAGE_CAMERA_FOLDER);
        createDir(EXTERNAL_STORAGE_DATA_FOLDER);
        createDir(EXTERNAL_STORAGE_IMAGE_FOLDER);
        createDir(EXTERNAL_STORAGE_VIDEO_FOLDER);
    }

    /**
     * Empties the four subfolders but keeps them and the root, so the layout from createData stays
     * in place.
     */
    public static void clearData() {
        deleteDir(EXTERNAL_STORAGE_CAMERA_FOLDER);
        deleteDir(EXTERNAL_STORAGE_DATA_FOLDER);
        deleteDir(EXTERNAL_STORAGE_IMAGE_FOLDER);
        deleteDir(EXTERNAL_STORAGE_VIDEO_FOLDER);
    }

    static {
        // Runs once per class load, so the folders exist before code reads any path from here.
        createData();
    }
}
