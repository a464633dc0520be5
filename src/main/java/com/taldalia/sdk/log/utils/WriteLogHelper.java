/*
 * Collects formatted log lines in memory, batches them into the SQLite store in the background,
 * and on request writes everything to a file and uploads it. writeLog puts each line on logQueue.
 * LogQueueHandler moves batches of ten onto logDBQueue, and LogDBHandler inserts each batch
 * through LogLineDBDao; both run on exec from construction. uploadLog stops collection, flush
 * moves whatever is still queued into the database, and writeFileAndUpload writes the package info
 * and all stored lines to a file and uploads it. Collection resumes when the upload reports back.
 * Whenever both queue locks are held, logQueue is taken first.
 */
package com.taldalia.sdk.log.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.sdk.log.LogUtils;
import com.taldalia.sdk.log.db.LogLineDBDao;
import com.taldalia.sdk.log.listener.ResultListener;
import com.taldalia.sdk.log.net.UploadProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteLogHelper {

    private static final String TAG = String.format("Nimbus_%s", "WriteLogHelper");

    /**
     * Time, level, tag and message are separated by spaces, with a colon after the tag. For
     * example, level "D", tag "Net" and message "ok" give "<time> D Net: ok".
     */
    private static final String LOG_FORMAT = "%s %s %s: %s";

    /**
     * SimpleDateFormat is not thread-safe, so writeLog formats under this object's lock.
     */
    private static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static final int STATUS_COLLECTING = 0;
    private static final int STATUS_STOP = -1;
    /**
     * uploadLog sets STATUS_STOP while the queue is drained and the file written and uploaded, then
     * sets it back when the upload has ended, so writeLog calls in between drop their lines.
     */
    private static volatile int status = STATUS_COLLECTING;

    // 日志行队列：用来收集日志
    public final LogQueue logQueue = new LogQueue();

    // 日志入库队列
    private final LogDBQueue logDBQueue = new LogDBQueue();

    /**
     * Batch size used by LogQueueHandler. flush writes a final batch of any smaller size.
     */
    private static final int DB_TASK_SIZE = 10;//日志入库队列任务容量

    /**
     * Runs the two handler loops for the life of the helper. Each loop ends only when its thread
     * is interrupted.
     */
    private final ExecutorService exec = Executors.newCachedThreadPool();

    /**
     * Created when the class is initialized, which starts both handler threads.
     */
    public static final WriteLogHelper helper = new WriteLogHelper();

    public static WriteLogHelper getInstance() {
        return helper;
    }

    private WriteLogHelper() {
        // 日志行队列分拣器
        exec.execute(new LogQueueHandler(logQueue, logDBQueue));

        // 日志入库队列
        exec.execute(new LogDBHandler(logDBQueue));
    }

    /**
     * 写入日志
     *
     * @param tag 写入日志tag
     * @param msg 写入日志的具体内容
     */
    public void writeLog(String level, String tag, String msg) {
        // While an upload is in progress, the line is dropped, not buffered.
        if (status != STATUS_STOP) {

            // 格式化时间
            String date;
            synchronized (LOG_SDF) {
                date = LOG_SDF.format(new Date());
            }
            String logLine = String.format(LOG_FORMAT, date, level, tag, msg);

            try {
                // 日志先存入内存
                getInstance().logQueue.put(logLine);
                synchronized (logQueue) {
                    logQueue.notifyAll();
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "writeLog error: " + e.getMessage());
            }
        }
    }


    /**
     * 上传日志
     */
    public void uploadLog(final Activity context) {
        // Set first so no new lines enter the queue while it is drained, the file written and uploaded.
        status = STATUS_STOP;

        // 显示加载对话框
        DialogHelper.getInstance().showProgressDialog(context);

        // 前置步骤全部执行完毕后的回调
        getInstance().flush(new ResultListener() {
            @Override
            public void onResult(int resultCode, String msg, Object resultObj) {
                // 写入日志文件并上传
                writeFileAndUpload(new ResultListener() {
                    @Override
                    public void onResult(final int resultCode, final String msg, final Object resultObj) {
                        // writeFileAndUpload calls this listener on its failure paths as well as
                        // after the upload, so collection resumes whatever the outcome.
                        status = STATUS_COLLECTING;
                        Log.e(TAG, "uploadLog finished: " + msg);
                        // This listener may run on the flush thread or on the main thread, so the
                        // toast and the dialog change are posted to the UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                // 关闭加载对话框
                                DialogHelper.getInstance().cancelProgressDialog();
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * 将队列中的任务全部存入数据库
     */
    private void flush(ResultListener listener) {
        // Runs on a new thread so the caller is not blocked while the database writes run. The
        // listener, and with it writeFileAndUpload, also runs on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding logQueue, LogQueueHandler takes no lines meanwhile; holding logDBQueue,
                    // LogDBHandler inserts none. First the batches still waiting in logDBQueue, then
                    // the leftover lines, under a full batch, that LogQueueHandler has not taken.
                    synchronized (logQueue) {
                        synchronized (logDBQueue) {
                            String[] pending;
                            // Batches already handed over by LogQueueHandler go in first, so lines
                            // are inserted in the order they were collected.
                            while ((pending = logDBQueue.poll()) != null) {
                                LogLineDBDao.getInstance().insert(pending);
                            }
                            // Taking exactly len lines does not block, since LogQueueHandler
                            // cannot remove lines while this lock is held.
                            int len = logQueue.size();
                            if (len > 0) {
                                String[] logTask = new String[len];
                                int i = 0;
                                while (i < len) {
                                    logTask[i] = logQueue.take();
                                    i++;
                                }
                                // 执行日志入库任务
                                LogLineDBDao.getInstance().insert(logTask);
                            }
                        }
                    }
                    // shutdown only stops exec from accepting new tasks. The handler loops that
                    // are already running keep going.
                    exec.shutdown();
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
                // Called even after an interrupt, so the upload step still runs with whatever
                // reached the database.
                listener.onResult(0, "", null);
            }
        }).start();
    }

    /**
     * 写入日志并上传
     */
    private void writeFileAndUpload(final ResultListener listener) {
        // A local format object, used only on this thread. File names follow the pattern
        // "<yyyyMMdd_HH.mm.ss>-<sdk_app_id>.log".
        final SimpleDateFormat mLogSdf = new SimpleDateFormat("yyyyMMdd_HH.mm.ss", Locale.US);

        // 日志存储目录
        String logDir = SystemUtils.getExternalStorageDirectory() + "/TaldaLia/log";


        String sdkAppId = "";
        try {
            JSONObject object = new JSONObject(LogUtils.getInstance().getPackInfoJson());
            // optString gives an empty string when the key is missing, and a JSON failure also
            // leaves sdkAppId empty. In both cases the file name ends in "-.log".
            sdkAppId = object.optString("sdk_app_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 日志文件名
        String fileName = String.format("%s-%s.log", mLogSdf.format(new Date()), sdkAppId);

        File logDirFiles = new File(logDir);

        final String fullPath = logDir + "/" + fileName;

        boolean flagWriteLog = false;
        if (logDirFiles.exists() && logDirFiles.isDirectory()) {
            // 目录已存在
            flagWriteLog = true;
        } else {
            // 先尝试建立目录
            if (logDirFiles.mkdirs()) {
                flagWriteLog = true;
            }
        }

        if (!flagWriteLog) {
            String errorMsg = "创建目录失败: " + logDir;
            listener.onResult(1, errorMsg, null);
        } else {
            File logFile = new File(fullPath);
            // 以UTF-8追加写入文件
            try (BufferedWriter logBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8))) {

                // The package info JSON forms the first line of the file, before the stored log
                // lines.
                logBufferedWriter.write(LogUtils.getInstance().getPackInfoJson());
                logBufferedWriter.newLine();
                logBufferedWriter.flush();

                // 把日志数据库的内容追加到日志文件中
                LogLineDBDao.getInstance().writeLogStream(logBufferedWriter);

            } catch (IOException e) {
                String errorMsg = "日志文件写入失败: " + e.getMessage();
                listener.onResult(1, errorMsg, null);
                return;
            }

            // 上传日志
            UploadProxy.UploadTask task = new UploadProxy.UploadTask(new ResultListener() {
                @Override
                public void onResult(int resultCode, String msg, Object resultObj) {
                    // The file is deleted only after a successful upload. On failure it stays in
                    // the log directory.
                    if (resultCode == 0) {
                        LogUtils.getInstance().setAlreadyUpload(true);
                        listener.onResult(0, msg, null);
                        FileUtils.deleteFile(fullPath);
                    } else {
                        listener.onResult(1, msg, null);
                    }
                }
            });
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fullPath);
        }
    }






    /**
     * 日志实体单行队列
     */
    public static class LogQueue extends LinkedBlockingQueue<String> {
    }

    /**
     * 日志入库队列
     */
    public static class LogDBQueue extends LinkedBlockingQueue<String[]> {
    }


    /**
     * 单行日志队列的任务分拣：分拣至满足入库要求的数据
     */
    static class LogQueueHandler implements Runnable {

        private final LogQueue logQueue;
        private final LogDBQueue logDBQueue;

        public LogQueueHandler(LogQueue logQueue, LogDBQueue logDBQueue) {
            this.logQueue = logQueue;
            this.logDBQueue = logDBQueue;
        }

        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    // Waits for more than DB_TASK_SIZE lines, 11 or more, then takes exactly 10.
                    // The rest waits for the next round or for flush. Between rounds it waits on
                    // logQueue, which writeLog notifies after each line.
                    synchronized (logQueue) {
                        if (logQueue.size() > DB_TASK_SIZE) {
                            String[] logTask = new String[DB_TASK_SIZE];
                            int i = 0;
                            while (i < DB_TASK_SIZE) {
                                logTask[i] = logQueue.take();
                                i++;
                            }
                            // This lock is taken while logQueue's is still held. LogDBHandler
                            // holds it during an insert, so this put waits for a running insert to
                            // finish.
                            synchronized (logDBQueue) {
                                logDBQueue.put(logTask);
                                logDBQueue.notifyAll();
                            }
                        } else {
                            // wait releases logQueue's lock so that writeLog and flush can take
                            // it. The loop rechecks the size after each wake-up.
                            logQueue.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends this loop. Each handler is started only once, in the private
                // constructor.
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * 入库任务操作处理
     */
    static class LogDBHandler implements Runnable {

        private final LogDBQueue logDBQueue;

        public LogDBHandler(LogDBQueue logDBQueue) {
            this.logDBQueue = logDBQueue;
        }

        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    // 从队列中获取日志，插入到数据库. A batch is taken and inserted under logDBQueue's
                    // lock, so flush never misses one in between; between batches it waits on logDBQueue.
                    synchronized (logDBQueue) {
                        String[] logTask = logDBQueue.poll();
                        // The insert's result is not checked. A failed batch is logged by the Dao,
                        // and its lines are not queued again.
                        if (logTask != null) {
                            // 执行日志入库任务
                            LogLineDBDao.getInstance().insert(logTask);
                        } else {
                            logDBQueue.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt, whether during wait or during an insert, ends this loop.
                Log.d(TAG, e.getMessage());
            }
        }
    }


}
