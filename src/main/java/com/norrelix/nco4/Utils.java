/*
 * Static helpers for an Android app that read and write text in app-private storage, raw resources
 * and plain paths, move files over FTP, compare strings, launch or detect installed apps, check
 * connectivity and show an info dialog. The FTP methods share the static fields ServerIP,
 * StudentID, GroupName and FTPStatus. A client must pass through loginFTP before any transfer and
 * be released with logoutFTP. forceUploadFTPFile runs that whole sequence itself, while
 * downloadFTPFilegivenClient and retrieveQuestionFolders expect a client that is already logged
 * in. I/O failures are mostly caught, logged and turned into a false, null or empty return.
 */
package com.norrelix.nco4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Utils {
    public static final String LOG_TAG = "Utils";
    /* -------------------------------------------------------------------------
        General app info
    ------------------------------------------------------------------------- */
    public static String StudentID = "userdata"; // default to fixed ID
    public static String StudentName;
    /**
     * Must be set before retrieveQuestionFolders, which calls trim() on it to build the server
     * directory.
     */
    public static String GroupName;
    /**
     * Host that loginFTP connects to, on the standard FTP port.
     */
    public static String ServerIP = "203.0.113.10";
    /**
     * Holds a readable reason when loginFTP fails; nothing shown resets it after a later
     * successful login.
     */
    public static String FTPStatus;

    public static String readPrivateFile(Context context, String fname){
        // this will read the private internal file fname and return it as a string
        if (fname==null || context == null) return null;
        // getFileStreamPath resolves the name inside the app's private files directory, so a
        // missing file gives "" without an exception, while null arguments give null.
        File mFile = context.getFileStreamPath(fname);
        if(!mFile.exists()) return "";
        try (FileInputStream fis = context.getApplicationContext()
                    .openFileInput(fname)) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String line;
            // Every line, the last one included, gets a "\n", so "a\nb" comes back as "a\nb\n" and
            // "\r\n" endings come back as "\n".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }
            return sb.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    // save string to a private internal file
    public static boolean savePrivateFile(Context context, String fname, String data){
        try {
            // MODE_PRIVATE replaces any existing content rather than appending.
            FileOutputStream oos = context.getApplicationContext()
                    .openFileOutput(fname, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(oos);
            outputStreamWriter.write(data);
            outputStreamWriter.flush( );
            outputStreamWriter.close( );
            oos.close();
            return true;
        } catch(IOException ex){
            ex.printStackTrace();
            Log.w(LOG_TAG,"savePrivateFile: Problem saving "+fname);
        }
        return false;
    }

    public static String readTxtFromResource(Context context, String resourceName){
        // getIdentifier returns 0 when no raw resource has that name, and openRawResource(0) then
        // throws the NotFoundException handled below, giving null.
        int resourceId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch(Resources.NotFoundException e){
            Log.e(LOG_TAG, "readTxtFromResource : File not found"+resourceName);
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            // Copies byte by byte until read() returns -1; on a read error the bytes copied so far
            // are still returned.
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes the collected bytes with the platform default charset.
        return byteArrayOutputStream.toString();
    }

    public static String readFromFile(String path) {
        File file = new File(path);
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            // Adds one more '\n' after the loop, so "a\nb" reads as "a\nb\n\n" and an empty file
            // reads as "\n".
            text.append('\n');
        }
        catch (IOException e) {
            Log.e(LOG_TAG,"readFromFile("+path+") got IO Exception! - Failed");
            return null;
        }
        return text.toString();
    }

    static public boolean writeToFile(String path, String content){
        boolean ret = true;
        File file = new File(path);
        try {
            OutputStreamWriter writer;
            // The return value is ignored; FileOutputStream creates or truncates the file anyway,
            // and a missing parent directory throws, so the method returns false.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            writer = new OutputStreamWriter(fOut);
            // A trailing newline is always added, so writing "x" and then calling readFromFile
            // gives "x\n\n".
            writer.write(content+"\n");
            writer.flush();
            writer.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    // ===============================================================================================
    // FTP functions
    // ===============================================================================================
    public static boolean forceUploadFTPFile(String server_file, String local_file) {
        // A fresh client per call; every path after a successful login ends in logoutFTP.
        FTPClient ftp = new FTPClient();
        boolean ret = false;

        // Null arguments are rejected before any connection is opened.
        if (server_file == null || local_file == null) {
            Log.w(LOG_TAG, "downloadFTPFile: null input, return");
            return ret;
        }

        if (!loginFTP(ftp)) {
            Log.w(LOG_TAG,"forceUploadFTPFile: FTP login issues");
            return false;
        }

        FileInputStream fis;
        try {
            fis = new FileInputStream(local_file);
        } catch (Exception e) {
            // The session is already open at this point, so it is closed before returning.
            Log.w(LOG_TAG,"forceUploadFTPFile: Local file not found, malformed or not accessible exception");
            logoutFTP(ftp);
            return false;
        }
        try {
            // storeFile answers false when the server refuses the file
            ret = ftp.storeFile(server_file, fis);
            fis.close();
        } catch (Exception e) {
            Log.w(LOG_TAG,"forceUploadFTPFile: FTP upload error with server");
            e.printStackTrace();
            try { fis.close(); } catch (IOException ignored) { }
            logoutFTP(ftp);
            return false;
        }
        logoutFTP(ftp);
        return ret;

    }

    /**
     * The caller owns the logged-in client; this method neither logs in nor logs out.
     */
    public static boolean downloadFTPFilegivenClient(FTPClient ftp, String server_file, String local_file){
        boolean retrieved;
        // Opening the stream creates or truncates the local file before the transfer starts, so
        // any earlier copy is already gone even if the retrieval then fails.
        try (FileOutputStream fos = new FileOutputStream(local_file)) {
            retrieved = ftp.retrieveFile(server_file, fos);
        } catch (IOException e) {
            //write log
            Log.e(LOG_TAG, "Problem retrieving the FTP file in path " + server_file);
            e.printStackTrace();
            return false;
        }
        File lfile = new File(local_file);
        // A missing or refused remote file leaves no empty local one behind
        if (!retrieved) lfile.delete();
        return retrieved;
    }

    static public boolean loginFTP(FTPClient ftp) {
        try {
            Log.v(LOG_TAG, "Attempting to login " + ServerIP+" for " + StudentID);
            // Any exception from connect or login is reported with the same status text, even a
            // network failure.
            ftp.connect(ServerIP, FTP.DEFAULT_PORT);
            Log.i(LOG_TAG, "FTP Connected, now login");
            // The boolean result of login is not used; success is judged from the reply code
            // checked next, which belongs to the last command sent.
            ftp.login("userdata", "FTP_PASSWORD");
            Log.v(LOG_TAG, "Login for Userdata upload");
        } catch (Exception e) {
            FTPStatus = "Invalid ID or password";
            Log.w(LOG_TAG, "FTP Invalid ID or password" + e.toString());
            return false;
        }

        // isPositiveCompletion accepts only 2xx replies, so a rejected login with a 530 reply
        // fails here.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            FTPStatus = "Invalid ID or password";
            Log.w(LOG_TAG, "Login failed for the user" + StudentID);
            logoutFTP(ftp);
            return false;
        }
        try {
            // Binary mode keeps bytes unchanged, with no line-ending conversion during transfers.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            FTPStatus = "Could not set file mode for transfer";
            e.printStackTrace();
            logoutFTP(ftp);
            return false;
        }
        // this is important if behind a router
        ftp.enterLocalPassiveMode();
        return true;
    }

    static public void logoutFTP(FTPClient ftp) {
        try {
            // Sends QUIT, then closes the control connection; an IOException is logged and
            // swallowed, so callers carry on regardless.
            ftp.logout();
            ftp.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v(LOG_TAG, "logoutFTP");
    }

    static public void sleep(int ms){
        try {
            // Blocks the calling thread; an interrupt ends the wait early and is only logged.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs a Utils object; it returns
     * "" for a null client.
     */
    public String retrieveQuestionFolders(FTPClient ftp){
        String ret = "";
        if (ftp == null)
            return ret;
        // With GroupName " G1 " and Android's "/" separator this gives "G1/Questions/".
        String server_dir = Utils.GroupName.trim()+File.separator+"Questions"+File.separator;
        FTPFile[] files = null;
        Log.v(LOG_TAG,"retrieveQuestionFolders from "+server_dir);

        try{
            files = ftp.listFiles(server_dir);
            int len = files.length;
            Log.v(LOG_TAG,"FTP ques found "+server_dir+" = "+len);
            // only subfolders are collected, plain files in the listing are skipped
            for (int i =0; i < len;i++) {
                if (files[i].isDirectory()) {
                    // Each folder name is followed by "\n", so folders Q1 and Q2 give "Q1\nQ2\n";
                    // a failure part way through returns the names collected so far.
                    ret+=files[i].getName();
                    ret+="\n";
                }
            }
        } catch(Exception e){
            Log.w(LOG_TAG,"retrieveQuestionFolders: Probably FTP failure");
            e.printStackTrace();
        }
        Log.v(LOG_TAG,"retrieveQuestionFolders = "+ret);
        return ret;
    }

    // --------------------------------------------------------------------------------------------
    // Simple utils functions
    // --------------------------------------------------------------------------------------------

    public static boolean stringCompare(String str1, String str2)
    {
        // A null on either side gives false, even when both are null.
        if(str1!=null && str2!=null) {
            char[] s1 = str1.toCharArray();
            char[] s2 = str2.toCharArray();

            // Lengths are compared first, then each char in turn, which for non-null inputs gives
            // the same answer as equals().
            if (s1.length != s2.length) {
                return false;
            } else {
                for (int i = 0; i < s1.length; i++) {
                    if (s1[i] != s2[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        else return false;
    }

    // launches the app; returns false if it has no launch intent
    public static boolean openApp(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packagename);
        if (i == null) {
            return false;
        }
        // The launcher category is added to the intent returned by getLaunchIntentForPackage.
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the launch come from a context that is not an Activity; setFlags replaces
        // any flags the launch intent already carried.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    public static boolean isAppInstalled(PackageManager packageManager, String packageName){

        // try to detect if the app is installed
        boolean installed = false;
        try{
            // Only whether the lookup throws matters; the returned PackageInfo is discarded.
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch(PackageManager.NameNotFoundException e){
            installed = false;
        }
        return installed;
    }

    public static boolean isNetwork(Context context) {

        // check if Internet available skip
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
            return isNetwork23(context);
        }
        else {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                Log.i(LOG_TAG,"isNetwork: Connectivity Manager NULL");
                return false;
            }

            Network Net = cm.getActiveNetwork();
            if (Net == null) {
                Log.i(LOG_TAG,"isNetwork: Net NULL");
                return false;
            }
            NetworkCapabilities actNw = cm.getNetworkCapabilities(Net);
            if(actNw == null){
                Log.i(LOG_TAG,"isNetwork: Network capabilities NULL");
                return false;
            }
            // Only cellular and Wi-Fi transports count, so for example an Ethernet-only network
            // gives false.
            if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // cellular = you are on cellular
                // wifi = connection over Wifi
                Log.i(LOG_TAG,"isNetwork: Network AVAILABLE");
                return true;
            } else {
                Log.w(LOG_TAG,"isNetwork: Network not available");
                return false;
            }
        }
    }

    public static boolean isNetwork23(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Any connected active network counts here, whatever its transport.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;

    }

    /**
     * Request codes for showMsgInternet; any other value gets the same text as MSG_INTERNET.
     */
    public final static int MSG_INTERNET = 1;
    public final static int MSG_RESUME_QUIZ = 2;
    public final static int MSG_PRO = 3;

    // Show internet required message
    public static void showMsgInternet(Context context, int msg_request){
        String title = context.getResources().getString(R.string.InternetRequired);
        String msg = context.getResources().getString(R.string.MSG_ProWorksWithoutNet);
        // MSG_RESUME_QUIZ keeps the default title and changes only the message, while MSG_PRO
        // replaces both.
        if(msg_request==MSG_RESUME_QUIZ){
            msg = context.getResources().getString(R.string.MSG_ProResume);
        } else if(msg_request==MSG_PRO){
            title = context.getResources().getString(R.string.UpgradePro);
            msg = context.getResources().getString(R.string.MSG_ProStart);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Cancelable, so the back key also dismisses the dialog.
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    // Empty on purpose: AlertDialog dismisses itself on a button press, so Ok only
                    // closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // The context must be able to host a window, such as an Activity.
        builder.show();
    }
}
