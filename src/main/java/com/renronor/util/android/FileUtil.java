/*
 * Local file helpers plus server upload: uploadFileSync runs an UploadFileAction and hands the
 * returned server path back through the static sNewFilePath, which uploadFilesSync and
 * uploadFileDummy read right after each call. uploadFilesSync holds the sFileOpCriSec lock for its
 * whole loop, so two batches do not interleave their use of that field. moveFiles moves files
 * under DBParam.MARK_PIC_PATH, using getFile to find sources and clear targets.
 */
package com.renronor.util.android;

import com.renronor.action.android.Action;
import com.renronor.action.android.ActionHandler;
import com.renronor.action.outer.UploadFileAction;
import com.renronor.data.android.DBParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;

public class FileUtil {

    private static final String LOG_TAG = "[FileUtil]";
    /**
     * Set only by the upload response handler and reset to null before each upload; null after a
     * call means no path came back.
     */
    private static String sNewFilePath = null;
    private static final Object sFileOpCriSec = new Object();

    private FileUtil() {
    }

    /**
     *
     * 创建path表示的文件
     *
     */
    public static File createFile(String path) {
        return createFile(new File(path));
    }

    /**
     *
     * 创建表示的文件
     *
     */
    public static File createFile(File file) {
        // An existing file is returned as is; for a missing one only its parent directories are
        // created, not the file itself.
        if (file != null) {
            if (!file.exists()) { // 文件不存在，返回新建文件
                file = createFile(file.getParent(), file.getName());
            }
        } else {
            file = null;
        }

        return file;
    }

    /**
     *
     * 创建path目录下的filename表示的文件
     *
     */
    public static File createFile(String path, String filename) {
        File fileParent = new File(path);
        if (!fileParent.exists()) { // path不存在，新建它
            fileParent.mkdirs();
        }

        // Returns a path object even if mkdirs failed; nothing is written to disk here.
        return new File(path, filename);
    }

    /**
     *
     * 返回path表示的文件（如果存在，否则返回null）
     *
     */
    public static File getFile(String path) {
        File file = new File(path);
        if (!file.exists()) { // 如果文件不存在，返回null
            file = null;
        }

        return file;
    }

    /**
     *
     * 返回path表示的文件（如果已存在且delFile为true，先删除它；删除失败则返回null）
     *
     */
    public static File getFile(String path, boolean delFile) {
        // Unlike getFile(String), a missing file still gives a non-null File; null here means only
        // that the delete failed.
        File file = new File(path);
        boolean delFailed = false;

        if (file.exists() && delFile) { // 文件已经存在
            delFailed = !file.delete();
        }

        if (delFailed) {
            file = null;
        }

        return file;
    }

    /**
     *
     * 同步上传filePaths表示的本地文件
     *
     * @return 上传后在服务器上的文件路径
     */
    public static String[] uploadFilesSync(String strUserSn, String fileFolder, String[] filePaths) {
        boolean bErr = false;
        String[] newFilePaths = null;

        if (strUserSn != null) {
            if (filePaths != null && filePaths.length > 0) {
                synchronized (sFileOpCriSec) {
                    // Results are kept in input order, one server path per entry.
                    newFilePaths = new String[filePaths.length];

                    // 文件逐个上传，如果都成功的话则newFilePaths有效
                    for (int i = 0; i < filePaths.length; i++) {
                        String fileOrgPath = filePaths[i];
                        sNewFilePath = null;
                        // fileFolder and the entry are joined without a separator, so fileFolder
                        // must end with one; a missing local file gives null from getFile, the
                        // upload is skipped and the entry counts as failed.
                        uploadFileSync(strUserSn, getFile(fileFolder + fileOrgPath));
                        if (sNewFilePath != null) {
                            newFilePaths[i] = sNewFilePath;
                        } else { // 上传失败
                            bErr = true;
                            // Stops at the first failure: with {"a.jpg", "b.jpg"} a failed b.jpg
                            // makes the whole result null even though a.jpg was uploaded.
                            break;
                        }
                    }
                }
            }
        }

        if (bErr) {
            newFilePaths = null;
        }

        return newFilePaths;
    }

    /**
     *
     * 上传测试文件
     *
     */
    private static boolean uploadFileDummy(String strUserSn) {
        boolean bOk = false;

        // Any old dummy file is removed so the upload sends freshly written content.
        File f = new File(DBParam.EXTERNAL_STORAGE_DATA_FOLDER + "dummy.txt");
        if (f.exists()) { // 已经存在，删除它
            f.delete();
        }

        // 新建该文件
        try {
            if (f.createNewFile()) {
                PrintWriter pw = new PrintWriter(new FileOutputStream(f));
                pw.println("1234567");
                pw.close();
            } else {
                LogHelper.v(LOG_TAG, "异常: create file failed!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 上传到服务器
        if (f.length() > 0) {
            uploadFileSync(strUserSn, f);
            bOk = sNewFilePath != null;
        }

        return bOk;
    }

    public static void uploadFileSync(String strUserSn, File file) {
        if (strUserSn != null && file != null) {
            // Cleared first so a failed or missing response cannot leave the previous upload's
            // path behind; callers read the field as soon as this returns, so they see a path only
            // if the handler has run by then.
            sNewFilePath = null;
            (new UploadFileAction(strUserSn, file)).execute(false, new ActionHandler() {
                @Override
                public void doActionStart() {
                }

                @Override
                public void doActionEnd() {
                }

                @Override
                public void doActionResponse(int status, String message, Serializable result) {
                    if (status == Action.STATUS_SUCCESS) {
                        LogHelper.v(LOG_TAG,message + "-path: " + result);

                        if (message != null) {
                            // On success the server path arrives in message, not in result. A null
                            // message leaves the path null, which callers treat as failure.
                            sNewFilePath = message;
                        }
                    } else {
                        // Failures only log; the path stays null.
                        LogHelper.v(LOG_TAG, "异常: " + message);
                    }
                }

                @Override
                public void doActionRawData(String data, String dataFile) {
                }
            });
        }
    }

    /**
     * 移动文件
     * srcPaths长度必须与dstPaths长度一致，且从srcPaths[i]到dstPaths[i]的移动有效，方可移动成功
     */
    public static void moveFiles(String[] srcPaths, String[] dstPaths) {
        if (dstPaths != null && srcPaths != null) {
            // Passing the same array, or arrays of different lengths, moves nothing.
            if (srcPaths != dstPaths && dstPaths.length == srcPaths.length) {
                for (int i = 0; i < srcPaths.length; i++) {
                    // Null entries and pairs whose names match are skipped; the remaining pairs
                    // are still tried.
                    if ((srcPaths[i] != null && dstPaths[i] != null) && !srcPaths[i].equals(dstPaths[i])) {
                        String srcFile = DBParam.MARK_PIC_PATH + srcPaths[i];
                        String dstFile = DBParam.MARK_PIC_PATH + dstPaths[i];

                        File srcFileObj = FileUtil.getFile(srcFile);
                        // An existing target is deleted first because FileUtils.moveFile refuses
                        // an existing destination, but only when there is a source to take its
                        // place. If that delete fails, the pair is skipped.
                        File dstFileObj = srcFileObj == null ? null : FileUtil.getFile(dstFile, true);
                        if (srcFileObj != null && dstFileObj != null) {
                            try {
                                FileUtils.moveFile(srcFileObj, dstFileObj);
                            } catch (IOException e) {
                                // A failed move is only printed, and the loop continues with the
                                // next pair.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
