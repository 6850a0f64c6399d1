/*
 * Sends log lines to logcat and, when the level threshold allows, to a shared in-memory
 * StringBuffer that one background HandlerThread writes to the log file. Callers run init first to
 * set the level, path, flush size and callback. ensureThread lazily starts or restarts that thread
 * and fills in the default path if none is set. appendLog buffers on the caller's thread and posts
 * a task that writes the whole buffer. enqueue hands its line to the log thread, which writes only
 * once the buffer reaches maxBufferSize. Both writers delete only the prefix they wrote, so lines
 * appended in the meantime stay buffered.
 */
package com.fenlevo.utils;

import storage.FileStorage;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    /**
     * Threshold compared with LogLevel values: a message reaches the file only when level is at
     * least its LogLevel value. It stays -1 until setLevel or init is called.
     */
    static int level = -1;

    /**
     * Controls only the android.util.Log output; file buffering depends on level alone.
     */
    static boolean logcatEnabled = true;
    static String logPath;
    /**
     * Character count at which EnqueueTask writes. AppendTask ignores it and writes on every post.
     */
    static int maxBufferSize = 51200;
    /**
     * Shared by caller threads and the log thread. StringBuffer's synchronized methods keep each
     * single append or delete whole.
     */
    static StringBuffer buffer = new StringBuffer();
    private static HandlerThread logThread;
    private static Handler logHandler;
    /**
     * Notified around file writes; EnqueueTask and AppendTask show which argument pairs it
     * receives.
     */
    static LogCallback callback;

    public static void setLevel(int level) {
        FileLogger.level = level;
    }

    public static void init(int level, int bufferSize, LogCallback callback) {
        FileLogger.level = level;
        logPath = Environment.getDataDirectory() + "/data/net.bravilix.witness/files/log/log";
        maxBufferSize = bufferSize;
        FileLogger.callback = callback;
        // Creates the parent directory so that a FileWriter opened later in append mode can create
        // the file inside it.
        FileStorage.ensureDirectory(new File(Environment.getDataDirectory() + "/data/net.bravilix.witness/files/log/"));
    }

    /**
     * Synchronized so that concurrent first callers create a single thread. In the RUNNABLE,
     * BLOCKED and TIMED_WAITING states the existing handler is kept. A TERMINATED thread cannot be
     * restarted, so a new one replaces it.
     */
    public static synchronized void ensureThread() {
        if (logThread == null) {
            logThread = new HandlerThread("logthread");
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        } else if (logThread.getState() == Thread.State.NEW) {
            // The catch allows for start throwing when the thread was already started elsewhere.
            try {
                logThread.start();
            } catch (Exception e) {
            }
            logHandler = new Handler(logThread.getLooper());
        } else if (logThread.getState() == Thread.State.WAITING) {
            logHandler = new Handler(logThread.getLooper());
        } else if (logThread.getState() == Thread.State.TERMINATED) {
            logThread = null;
            logThread = new HandlerThread("logthread");
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        }

        // Covers logging before init, so writes still have a target file.
        if (TextUtils.isEmpty(logPath)) {
            logPath = Environment.getDataDirectory() + "/data/net.bravilix.witness/files/log/log";
        }
    }

    /**
     * Runs on the log thread, posted by enqueue.
     */
    private static class EnqueueTask implements Runnable {

        private String log;

        public EnqueueTask(String log) {
            this.log = log;
        }

        @Override
        public void run() {
            buffer.append(log + "\n");
            // Example: with the default 51200, a buffer of 51190 characters plus a 20-character
            // line reaches 51211 and triggers the write. A smaller buffer waits in memory until it
            // grows or an AppendTask drains it.
            if (buffer.length() >= maxBufferSize) {
                if (callback != null) {
                    // Announces the target path with false before writing; a later call with a
                    // null path reports the outcome.
                    callback.onResult(logPath, false);
                }
                FileWriter fw = null;
                try {
                    fw = new FileWriter(logPath, true);
                    String text = buffer.toString();
                    fw.write(text);
                    fw.flush();
                    // Deletes only the written prefix, so text other threads appended after
                    // toString survives.
                    buffer.delete(0, text.length());
                    if (callback != null) {
                        callback.onResult(null, true);
                    }
                } catch (IOException e) {
                    // On failure the buffer is kept, and its text is retried on the next write.
                    if (callback != null) {
                        callback.onResult(null, false);
                    }
                    e.printStackTrace();
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike appendLog, this line gets no timestamp or tag and skips the level check.
     */
    public static void enqueue(String log) {
        ensureThread();
        logHandler.post(new EnqueueTask(log));
    }

    private static class AppendTask implements Runnable {

        @Override
        public void run() {
            // Several posted tasks can run after an earlier one has already drained the buffer;
            // those return here.
            if (TextUtils.isEmpty(logPath) || buffer.length() <= 0) {
                return;
            }
            try (FileWriter writer = new FileWriter(logPath, true)) {
                String text = buffer.toString();
                writer.write(text);
                writer.flush();
                buffer.delete(0, text.length());
            } catch (IOException e) {
                if (callback != null) {
                    callback.onResult(null, false);
                }
            }
        }

    }

    public static void logVerbose(String tag, String msg) {
        if (logcatEnabled) {
            Log.d(tag, msg);
        }
        // Verbose messages go to logcat at debug priority.
        if (level >= LogLevel.VERBOSE.value) {
            appendLog(tag, msg, LogLevel.VERBOSE.value);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (logcatEnabled) {
            Log.d(tag, msg);
        }
        if (level >= LogLevel.DEBUG.value) {
            appendLog(tag, msg, LogLevel.DEBUG.value);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logcatEnabled) {
            Log.i(tag, msg);
        }
        if (level >= LogLevel.INFO.value) {
            appendLog(tag, msg, LogLevel.INFO.value);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (logcatEnabled) {
            Log.w(tag, msg);
        }
        if (level >= LogLevel.WARN.value) {
            appendLog(tag, msg, LogLevel.WARN.value);
        }
    }

    public static void logError(String tag, String msg) {
        logThrowable(tag, msg, null);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        if (logcatEnabled) {
            Log.e(tag, msg, t);
        }
        if (level >= LogLevel.ERROR.value) {
            // The stack trace is joined directly to msg with no separator; a null t adds nothing.
            appendLog(tag, msg + "" + (t == null ? "" : Log.getStackTraceString(t)), LogLevel.ERROR.value);
        }
    }

    public static void logException(String tag, Exception ex) {
        // The message is empty, so the file entry holds only the stack trace.
        logThrowable(tag, "", ex);
    }

    public static void logException(String tag, String msg, Exception ex) {
        logThrowable(tag, msg, ex);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void appendLog(String tag, String log, int level) {
        ensureThread();
        // Creates a new formatter on each call because SimpleDateFormat instances are not
        // thread-safe and callers come from any thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeString = sdf.format(new Date());
        // Appended on the caller's thread, so entry order follows the order in which callers reach
        // this line.
        buffer.append(timeString + " " + tag + " " + log + "\n");
        // Each call posts its own write task, so the buffer is normally written soon, not held
        // until it reaches maxBufferSize.
        logHandler.post(new AppendTask());
    }

    public static void setLogcatEnabled(boolean enabled) {
        logcatEnabled = enabled;
    }

    public static String getLogPath() {
        return logPath;
    }
}
