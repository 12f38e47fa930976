/*
 * Downloads a file over HTTP on a background thread and writes it to a caller-chosen local path,
 * reporting whole-number percentages through SdkUtils. Afterwards the file's extension picks the
 * next step: a zip is unpacked next to itself and then deleted, and an apk goes to the installer.
 * A final progress call with 100 follows, except after a failed download, a failed unzip or a
 * failed stream close. The constructor first creates a preload directory whose name comes from
 * toCacheDirName.
 */
package com.raldetia.egret.sdk;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class GameResDownloader {


    private String gameUrl = "";
    final Pattern queryPattern = Pattern.compile("\\S*[?]\\S*");

    public GameResDownloader() {
        prepareCacheDir();
    }

    /**
     * The pattern finds any '?' anywhere in the name; the extension comes from the last path
     * segment with any query cut off, e.g. "a/res.zip?v=3" gives "zip". With no dot, lastIndexOf
     * is -1, so the whole segment is returned.
     */
    private String getFileExtension(String filename) {
        Matcher m = queryPattern.matcher(filename);
        String urlChunk = filename.split("/")[filename.split("/").length - 1];
        boolean hasQuery = m.find();
        String filepart;
        String ext;
        if (hasQuery) {
            filepart = urlChunk.split("\\?")[0];
            ext = filepart.substring(filepart.lastIndexOf('.') + 1);
        } else {
            filepart = urlChunk;
            ext = filepart.substring(filepart.lastIndexOf('.') + 1);
        }
        return ext;
    }

    private void prepareCacheDir() {
        // The URL is fixed here, so every instance prepares the same directory under
        // Const.preloadPath.
        gameUrl = "https://cdn.example/h5game/samplegamehall/miniGame/index.html";
        String tempPath = Const.preloadPath + toCacheDirName(gameUrl);
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * Returns at once. The transfer, unpacking and notifications all run on a new thread, so
     * callers must not expect the file to exist on return.
     */
    public void downloadGameRes(String fileUrl, String tempZipFileName) {


        Log.d("download ", "downloadGameRes "
                + " fileUrl " + fileUrl
                + " tempZipFileName " + tempZipFileName);
        File tempZipFile = new File(tempZipFileName);
        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream out = null;
                InputStream in = null;
                boolean success = false;
                try {
                    URL url = new URL(fileUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    int MAX_BUFFER_SIZE = 4096;
                    byte[] buffer = new byte[MAX_BUFFER_SIZE];
                    int bytesRead;
                    // A length of -1 (unknown) makes every percentage negative, so no progress is
                    // reported during such a download.
                    int totalSize = conn.getContentLength();

                    int downloadedSize = 0;
                    int lastPercent = 0;

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                        out = new FileOutputStream(tempZipFile);
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                            downloadedSize += bytesRead;
                            double downloadPercent = Math.floor((double) downloadedSize / totalSize * 100);
                            int percentInt = (int) downloadPercent;

                            // Reporting only when the floored percentage rises limits
                            // notifications to at most one per whole percent, e.g. 4096 of 100000
                            // bytes gives 4 once.
                            if(percentInt > lastPercent) {

                                try {
                                    Log.d("download", "run: loading " + percentInt + "--" + percentInt);
                                    SdkUtils.notifyDownloadProgress(fileUrl, 1, percentInt);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                lastPercent = percentInt;
                            }
                        }
                    }
                    // Only a 200 response counts as finished
                    success = responseCode == HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                } finally {

                    // If closing throws, the task returns here, so neither post-processing nor the
                    // completion notification happens.
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                        if (conn != null) conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                if(!success) {
                    return;
                }


                Log.d("download ", "download finish-----");
                // The extension comes from the local target name, not the URL, so the caller's
                // file name decides between unzip, install or neither.
                String fileExt = getFileExtension(tempZipFileName);

                if (fileExt.equals("zip")) {
                    if (!unzip(tempZipFile)) return;
                } else if (fileExt.equals("apk")){
                    SdkUtils.installApkWithPermission(tempZipFileName);
                }


                // Code 2 with 100 follows the in-progress code 1 and is also sent for files that
                // are neither zip nor apk.
                try {
                    SdkUtils.notifyDownloadProgress(fileUrl,2,100);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        Thread downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private boolean unzip(File file) {
        Log.d("download ", "unzip: start-----");
        // Entries are extracted into the zip's own directory, and the trailing slash lets entry
        // names be appended directly.
        String tempZipPath = file.getParent() + "/";
        try {
            File baseDir = new File(tempZipPath).getCanonicalFile();
            FileInputStream fileInput = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInput));
            ZipEntry zip;
            while ((zip = zipInputStream.getNextEntry()) != null) {
                try {

                    byte[] buffer = new byte[4096];
                    int len;
                    String zipEntryFilePath = zip.getName();
                    // Each entry path is checked against the canonical base before anything is
                    // written.
                    File zipEntryFile = resolveEntry(baseDir, tempZipPath + zipEntryFilePath);
                    String parentPath = zipEntryFile.getParent();
                    // Names ending in '/' are directory entries and only create folders. File
                    // entries also create missing parents, since archives need not list
                    // directories first.
                    if (zipEntryFilePath.endsWith("/")) {
                        zipEntryFile.mkdirs();
                    } else {
                        File parent = new File(parentPath);
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        FileOutputStream tempOutPutStream = new FileOutputStream(zipEntryFile);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(tempOutPutStream, 4096);

                        while ((len = zipInputStream.read(buffer, 0, 4096)) != -1) {
                            bufferedOutputStream.write(buffer, 0, len);
                        }
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();

                        Log.d("download ", "unzip: finish-----");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // One bad entry aborts the whole extraction with false, so the archive is kept
                    // and no completion notification is sent.
                    return false;
                }

            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //压缩包用完就delete
        file.delete();
        return true;
    }

    /**
     * Canonicalising resolves ".." and links, so "base/../x" becomes a sibling path and is
     * rejected. Comparing with a trailing separator stops "/data/gamex" from passing as inside
     * "/data/game".
     */
    private static File resolveEntry(File baseDir, String entryPath) throws IOException {
        File entryFile = new File(entryPath).getCanonicalFile();
        String basePath = baseDir.getPath();
        String path = entryFile.getPath();
        if (!path.equals(basePath) && !path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Zip entry outside of target directory: " + entryPath);
        }
        return entryFile;
    }

    public static String toCacheDirName(String url) {
        url = url.substring(0, url.lastIndexOf('/') + 1);
        url = url.replaceFirst("://", "/");
        url = url.replace(":", "#0A");
        return url;
    }


}
