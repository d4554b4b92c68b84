// Stand-in for the maker's logger: writes to android.util.Log and appends each line to a log file in the app's files folder.
package com.tm.logger;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    private static File sFile;

    public static synchronized void createInstance(Context ctx) {
        sFile = new File(ctx.getFilesDir(), "log.txt");
        try {
            sFile.createNewFile();
        } catch (IOException ignored) {
        }
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
        append("D", tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        android.util.Log.d(tag, String.valueOf(msg), t);
        append("D", tag, msg + " " + android.util.Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
        append("E", tag, msg);
    }

    public static synchronized String getLogFileAsString() {
        if (sFile == null || !sFile.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(sFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static synchronized void append(String level, String tag, String msg) {
        if (sFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(sFile, true)) {
            w.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
