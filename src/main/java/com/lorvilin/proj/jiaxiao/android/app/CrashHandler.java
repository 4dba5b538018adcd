/*
 * init installs the singleton as the process-wide default uncaught exception handler and remembers
 * the handler it replaces. On a crash the handler builds a text report, sends it to logcat and
 * writes it to a file when AppApplication.logDir is set. It then hands the crash to the remembered
 * handler. A failure while saving is only logged, so the hand-off happens either way.
 */
package com.lorvilin.proj.jiaxiao.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理类：把崩溃信息（时间、版本、设备、堆栈）写入 AppApplication.logDir 下的文件，
 * 再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return CrashHandlerLoader.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
     * initialization makes sure that happens once, even across threads.
     */
    private static class CrashHandlerLoader {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    /**
     * 初始化：记下原来的默认处理器，并把自己设为默认处理器
     * @param context Application的Context
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Called again in the same process, the current default is this handler; keeping the
        // earlier one avoids handing the crash back to itself.
        if (current != this) {
            mDefaultHandler = current;
        }
        // The current default must be read before this call, since afterwards it would be this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching Throwable means that even an error while building or writing the report still
        // lets the crash reach the earlier handler.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "save crash info failed", t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // No earlier handler (a plain JVM): print it as the JVM would, without ending the process.
            System.err.print("Exception in thread \"" + (thread == null ? "" : thread.getName()) + "\" ");
            ex.printStackTrace();
        }
    }

    /**
     * 保存崩溃信息到文件 crash-yyyyMMdd-HHmmss-SSS.log
     */
    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // One Date feeds both the time line and the file name, so the two agree.
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now)).append('\n');
        sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
        if (mContext != null) {
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                sb.append("versionName=").append(pi.versionName).append('\n');
                sb.append("versionCode=").append(pi.versionCode).append('\n');
            } catch (Exception e) {
                // 取不到版本信息时不写
            }
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append('\n');
        // printStackTrace also prints the cause chain.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());
        Log.e(TAG, sb.toString());

        // Without a log directory, the report goes only to logcat.
        if (AppApplication.logDir == null) {
            return;
        }
        File dir = new File(AppApplication.logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Milliseconds in the name keep two crashes in the same second from sharing a file.
        String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault()).format(now) + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            // Closed in finally so the file handle is released even if the write throws.
            fos.close();
        }
    }
}
