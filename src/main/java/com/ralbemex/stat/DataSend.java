/*
 * Records device and app details plus caller-supplied event records into a per-device file in the
 * app's private storage, and uploads that file zipped to a fixed HTTP endpoint. The file name
 * comes from the IMEI. It falls back to another device id when the IMEI is empty or appears in a
 * list of shared values. Activation writes a separate "<id>;activate" file and uploads it at once.
 * sendData writes a header line when it creates the file, then appends "parentId;content;millis"
 * lines and starts a background upload once the file passes 512000 bytes. doUpload zips the file
 * under the class lock, posts it, and on a "success" code header deletes or trims the sent file;
 * mContext, filename and the preferences editor are static state shared by every method.
 */
package com.ralbemex.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralbemex.common.util.DeviceId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataSend {

    /**
     * Editor for the "Userinfo" preferences; doUpload uses it to store the activation flag, so
     * sendActivateData or sendData must have created it before an activation upload succeeds.
     */
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences mSharedPreferences;
    private static final String PREFS_NAME;
    private static final String ACTIVIATE;
    /**
     * Substring searched for in the server's "code" response header; finding it marks an upload as
     * accepted.
     */
    private static final String SERVER_SUCEES_STATE;
    private static final String uploadUrl;
    private static final boolean DEBUG = false;
    /**
     * Application context stored by the first call that supplies one; uploadLog and the upload
     * threads read it instead of taking their own.
     */
    private static Context mContext;
    /**
     * Name of the most recently written log file, shared with uploadLog and the upload threads;
     * after sendActivateData it ends in ";activate", so a following uploadLog targets that file.
     */
    private static String filename;
    private static String TAG;
    /**
     * Matched with contains, so a device id is replaced only on an exact string match.
     */
    private static ArrayList<String> mExceptImeis;

    static {
        TAG = "DataSend";
        SERVER_SUCEES_STATE = "success";
        uploadUrl = "http://mobilelog.example:38051/mobilelog/uploadserver.jsp";
        PREFS_NAME = "Userinfo";
        ACTIVIATE = "ACTIVIATE";
        // Device ids that are not unique and must not be used to name the log file
        mExceptImeis = new ArrayList<String>();
        mExceptImeis.add("352273017386340");
        mExceptImeis.add("0");
        mExceptImeis.add("004999010640000");
        mExceptImeis.add("000000000000000");
        mExceptImeis.add("A000004033AF5E");
        mExceptImeis.add("00000000");
        mExceptImeis.add("111111111111111");
        mExceptImeis.add("A0000045780396");
        mExceptImeis.add("356405050174847");
        mExceptImeis.add("863427029837797");
    }

    public DataSend() {
    }

    /**
     * Builds one activation record and uploads it on the calling thread with isActivate true, so
     * the zip and HTTP post block the caller; a null context does nothing. Fields, joined by ";",
     * are version name, brand, device, model, product, SDK level, release, device id (or
     * Installation.id when empty), network type, the SOURCE meta-data integer and the time in
     * milliseconds.
     */
    public static void sendActivateData(Context context) {
        if(context != null) {
            // The application context is stored so it stays valid after the calling component is
            // gone.
            mContext = context.getApplicationContext();
            // Preferences are opened once and then shared with sendData and doUpload.
            if(mSharedPreferences == null || mEditor == null) {
                mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                mEditor = mSharedPreferences.edit();
            }

            String networkType = getNetType(mContext);
            // getNetType returns null for a mobile subtype or connection type it does not list,
            // for example an HSPA mobile link; such records carry "exception" instead.
            if(networkType == null) {
                networkType = "exception";
            }

            String device = DeviceId.getIMEI(mContext);
            if(TextUtils.isEmpty(device)) {
                device = DeviceId.getDeviceID(mContext);
            }

            if(mExceptImeis.contains(device)) {
                device = DeviceId.getDeviceID(mContext);
            }

            // For a device id "abc" the file is "abc;activate", kept apart from the plain "abc"
            // event log written by sendData.
            filename = device + ";" + "activate";
            OutputStream out = null;
            try {
                out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                // If this lookup throws, the general handler catches it after the file was opened,
                // leaving an empty activation file and skipping the upload.
                String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                StringBuilder builder = new StringBuilder();
                builder.append(appVersion);
                builder.append(";");
                builder.append(Build.BRAND);
                builder.append(";");
                builder.append(Build.DEVICE);
                builder.append(";");
                builder.append(Build.MODEL);
                builder.append(";");
                builder.append(Build.PRODUCT);
                builder.append(";");
                builder.append(Build.VERSION.SDK_INT);
                builder.append(";");
                builder.append(Build.VERSION.RELEASE);
                builder.append(";");
                // device is empty only when both DeviceId calls gave nothing; Installation.id then
                // fills the record, while the file name keeps the empty or null value as it is.
                if(TextUtils.isEmpty(device)) {
                    builder.append(Installation.id(mContext));
                }
                else {
                    builder.append(device);
                }

                builder.append(";");
                builder.append(networkType);
                builder.append(";");
                try {
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getInt gives 0 when SOURCE is absent; with no meta-data at all,
                    // metaData is null and the NullPointerException reaches the outer handler, so
                    // no upload happens.
                    String sourceId = "" + appInfo.metaData.getInt("SOURCE");
                    builder.append(sourceId);
                }
                catch(PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }

                builder.append(";");
                builder.append(System.currentTimeMillis());
                builder.append("\r\n");
                out.write(builder.toString().getBytes());
                out.flush();
                // Closed before doUpload so the zip sees the whole record; the later close in
                // finally acts on an already-closed stream.
                out.close();
                doUpload(mContext, filename, true);
            }
            catch(IOException ioException) {
                ioException.printStackTrace();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
            finally {
                if(out != null) {
                    try {
                        out.close();
                    }
                    catch(IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes one event record to the per-device file, synchronized on the class so that doUpload's
     * zip and trim steps, which take the same lock, never see a half-written line. The first call
     * for a device creates the file with a header line and the record, then returns without the
     * size check. The context argument matters only until mContext is set.
     */
    public static synchronized void sendData(final Context context, String parentId, String content) {
        // Once mContext is set, later calls write through the stored context.
        if(mContext == null) {
            if(context != null) {
                mContext = context.getApplicationContext();
            }
            else {
                return;
            }
        }

        if(mSharedPreferences == null || mEditor == null) {
            mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mEditor = mSharedPreferences.edit();
        }

        String networkType = getNetType(mContext);
        if(networkType == null) {
            networkType = "exception";
        }

        String device = DeviceId.getIMEI(mContext);
        if(TextUtils.isEmpty(device)) {
            device = DeviceId.getDeviceID(mContext);
        }

        if(mExceptImeis.contains(device)) {
            device = DeviceId.getDeviceID(mContext);
        }

        // The plain device id names the event log, distinct from the activation file.
        filename = device;
        OutputStream out = null;
        // Header line fields: version, brand, device, model, product, SDK level, release, brand,
        // file name, network type, then the SOURCE id and the time, each separated by ";".
        if(!checkPrivateExist(mContext, filename)) {
            // New log file: write the device header line first, then the record
            try {
                out = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
                out.write(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName.getBytes());
                out.write(";".getBytes());
                out.write(Build.BRAND.getBytes());
                out.write(";".getBytes());
                out.write(Build.DEVICE.getBytes());
                out.write(";".getBytes());
                out.write(Build.MODEL.getBytes());
                out.write(";".getBytes());
                out.write(Build.PRODUCT.getBytes());
                out.write(";".getBytes());
                out.write(String.valueOf(Build.VERSION.SDK_INT).getBytes());
                out.write(";".getBytes());
                out.write(Build.VERSION.RELEASE.getBytes());
                out.write(";".getBytes());
                out.write(Build.BRAND.getBytes());
                out.write(";".getBytes());
                out.write(filename.getBytes());
                out.write(";".getBytes());
                out.write(networkType.getBytes());
                try {
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    String sourceId = "" + appInfo.metaData.getInt("SOURCE");
                    // The separator is written together with the id, so a NameNotFound failure
                    // drops both and the timestamp follows the network type directly.
                    out.write((";" + sourceId).getBytes());
                }
                catch(PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }

                out.write(";".getBytes());
                out.write(String.valueOf(System.currentTimeMillis()).getBytes());
                out.write("\r\n".getBytes());
                // A null parentId or content throws here; the exception is caught, the file keeps
                // only its header line, and later calls append to it normally.
                out.write(parentId.getBytes());
                out.write(";".getBytes());
                out.write(content.getBytes());
                out.write(";".getBytes());
                out.write(String.valueOf(System.currentTimeMillis()).getBytes());
                out.write("\r\n".getBytes());
            }
            catch(IOException ioException) {
                ioException.printStackTrace();
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
            finally {
                if(out != null) {
                    try {
                        out.close();
                    }
                    catch(IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
            // The first record never triggers an upload, however long it is.
            return;
        }

        try {
            // MODE_APPEND keeps earlier records; here a null parentId or content writes nothing
            // but still runs the size check below.
            out = mContext.openFileOutput(filename, Context.MODE_APPEND);
            if(parentId != null && content != null) {
                out.write(parentId.getBytes());
                out.write(";".getBytes());
                out.write(content.getBytes());
                out.write(";".getBytes());
                out.write(String.valueOf(System.currentTimeMillis()).getBytes());
                out.write("\r\n".getBytes());
            }

            // Upload once the log grows beyond 500 KB
            if(getPrivateFileLength(context, filename) > 512000) {
                // The thread only calls uploadLog, which starts its own thread for doUpload, so
                // the caller never waits on the network.
                new Thread() {
                    @Override
                    public void run() {
                        if(mContext == null) {
                            mContext = context.getApplicationContext();
                        }

                        uploadLog();
                    }
                }.start();
            }
        }
        catch(FileNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }
        catch(IOException ioException) {
            ioException.printStackTrace();
        }
        finally {
            if(out != null) {
                try {
                    out.close();
                }
                catch(IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan of the app's private file names with exact matching; a null name or context
     * returns false instead of throwing.
     */
    public static boolean checkPrivateExist(Context context, String fileName) {
        if(fileName != null && context != null) {
            String[] fileNames = context.fileList();
            for(int i = 0; i < fileNames.length; ++i) {
                if(fileName.equals(fileNames[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    public long getPrivateLength(Context context, String fileName) {
        String[] fileNames = context.fileList();
        for(int i = 0; i < fileNames.length; ++i) {
            if(fileNames[i].equals(fileName)) {
            }
        }

        return 0;
    }

    /**
     * Writes "<name>.zip" in private storage holding one entry named after the file, copied in
     * 1024-byte chunks; MODE_PRIVATE replaces any earlier zip. A missing source returns before any
     * zip is written. Every exception is printed and swallowed, so the declared throws clause is
     * never used.
     */
    public static void zipPrivateFile(Context context, String fileName) throws Exception {
        try {
            if(!checkPrivateExist(context, fileName)) {
                return;
            }

            FileInputStream fis = context.openFileInput(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte buf[] = new byte[1024];
            FileOutputStream fos = context.getApplicationContext().openFileOutput(fileName + ".zip", Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ZipOutputStream zos = new ZipOutputStream(bos);
            ZipEntry ze = new ZipEntry(fileName);
            zos.putNextEntry(ze);
            int len;
            while(true) {
                len = bis.read(buf);
                if(len == -1) {
                    break;
                }

                zos.write(buf, 0, len);
                zos.flush();
            }

            bis.close();
            zos.close();
            return;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same copy as zipPrivateFile but for any file path, with the entry named after the file's
     * last path component and the archive written at zipPath.
     */
    public static void zipFile(String zipPath, String filePath) throws Exception {
        try {
            File file = new File(filePath);
            if(!file.exists()) {
                return;
            }

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte buf[] = new byte[1024];
            FileOutputStream fos = new FileOutputStream(zipPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ZipOutputStream zos = new ZipOutputStream(bos);
            ZipEntry ze = new ZipEntry(file.getName());
            zos.putNextEntry(ze);
            int len;
            while(true) {
                len = bis.read(buf);
                if(len == -1) {
                    break;
                }

                zos.write(buf, 0, len);
                zos.flush();
            }

            bis.close();
            zos.close();
            return;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the size through a File under getFilesDir, the directory that openFileOutput writes
     * to; -1 marks a missing file.
     */
    public static long getPrivateFileLength(Context context, String fileName) {
        long length;
        if(checkPrivateExist(context, fileName)) {
            length = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName).length();
        }
        else {
            length = -1;
        }

        return length;
    }

    /**
     * Uploads the current filename on a background-priority thread named "ThreadLog" and returns
     * at once. With no name yet in this process it derives one from the IMEI or the other device
     * id, without the except-list check sendData applies. Nothing starts when the file is absent
     * or mContext is unset.
     */
    public static void uploadLog() {
        try {
            if(TextUtils.isEmpty(filename)) {
                filename = DeviceId.getIMEI(mContext);
                if(TextUtils.isEmpty(filename)) {
                    filename = DeviceId.getDeviceID(mContext);
                }
            }

            if(!checkPrivateExist(mContext, filename)) {
                return;
            }

            // isActivate is false, so a successful upload here leaves the activation flag
            // untouched.
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    doUpload(mContext, filename, false);
                }
            };
            t.setName("ThreadLog");
            t.start();
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only fills in filename from mContext; it starts no upload.
     */
    public static void uploadLog(Context context) {
        try {
            if(TextUtils.isEmpty(filename)) {
                filename = DeviceId.getIMEI(mContext);
                if(TextUtils.isEmpty(filename)) {
                    filename = DeviceId.getDeviceID(mContext);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zips and posts the named file, with the name sent in a "filename" header. The zip bytes make
     * up the whole request body; the boundary appears only in the Content-type header. Apart from
     * that header, the server's answer is not read. Any failure is swallowed.
     */
    public static void doUpload(Context context, String name, boolean isActivate) {
        long zipped;
        // sendData appends under the class lock, so the zip holds exactly the first zipped bytes
        synchronized(DataSend.class) {
            try {
                zipPrivateFile(context, name);
            }
            catch(Exception ex) {
            }
            // Length taken under the same lock as the zip, so it matches the zipped bytes exactly;
            // for example 6000, while appends made afterwards push the file past 6000.
            zipped = getPrivateFileLength(context, name);
        }

        String BOUNDARY = "*****";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Kepp-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("filename", name);
            conn.setRequestProperty("Content-type", "multipart/form-data;" + "boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // With no zip present, nothing is sent and the connection is closed without reading a
            // response.
            if(context != null && checkPrivateExist(context, name + ".zip")) {
                FileInputStream in = context.openFileInput(name + ".zip");
                byte[] buffer = new byte[4096];
                while(true) {
                    int length = in.read(buffer);
                    if(length == -1) {
                        break;
                    }

                    out.write(buffer, 0, length);
                }

                in.close();
                out.flush();
                // The server reports the result in the "code" response header
                String state = conn.getHeaderField("code");
                // Any header value containing "success" counts as accepted.
                if(state.contains(SERVER_SUCEES_STATE)) {
                    synchronized(DataSend.class) {
                        long length = getPrivateFileLength(context, name);
                        // Example: the zip held 6000 bytes and the header line is 200 bytes
                        // including CRLF; the file has since grown to 6300. The rewrite keeps
                        // bytes 0 to 199 and 6000 to 6299, leaving 500 bytes. ISO-8859-1 maps each
                        // byte to one char, so indexOf yields a byte offset.
                        if(zipped > 0 && length > zipped) {
                            // Records appended since zipping stay for the next upload, after the
                            // file's first (device) line
                            byte[] log = new byte[(int)length];
                            DataInputStream logIn = new DataInputStream(context.openFileInput(name));
                            logIn.readFully(log);
                            logIn.close();
                            int head = new String(log, "ISO-8859-1").indexOf("\r\n") + 2;
                            OutputStream logOut = context.openFileOutput(name, Context.MODE_PRIVATE);
                            logOut.write(log, 0, head);
                            logOut.write(log, (int)zipped, log.length - (int)zipped);
                            logOut.close();
                        }
                        else if(length == zipped) {
                            context.deleteFile(name);
                        }
                    }
                    // The zip is removed only after success; after a failure it stays until the
                    // next zip overwrites it.
                    context.deleteFile(name + ".zip");
                    if(isActivate) {
                        // mEditor was created by sendActivateData before it called doUpload.
                        mEditor.putBoolean(ACTIVIATE, true);
                        mEditor.commit();
                    }
                }

                out.close();
            }
        }
        catch(Exception ex) {
        }
        finally {
            if(conn != null) {
                // Releases the connection whether the post succeeded, failed or sent nothing.
                conn.disconnect();
            }
        }
    }

    public void deleteLog() {
    }

    /**
     * Maps the active connection to a label: "wifi" for Wi-Fi, "outofnetwork" with no active
     * network, and a name for the listed mobile subtypes. Other mobile subtypes and other
     * connection types leave the result null.
     */
    public static String getNetType(Context context) {
        String netType = null;
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connMgr.getActiveNetworkInfo();
        if(network != null) {
            switch(network.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    switch(network.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                            netType = "UNKOWN";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_GPRS: {
                            netType = "GPRS";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_EDGE: {
                            netType = "EDGE";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_CDMA: {
                            netType = "CDMA";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                            netType = "EVDO_0";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            netType = "LTE";
                            break;
                        }
                    }
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    netType = "wifi";
                    break;
                }
            }
        }
        else {
            netType = "outofnetwork";
        }
        return netType;
    }
}
