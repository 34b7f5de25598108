/*
 * Entry point for log output. Each call goes first, unchanged, to an optional LogPrinter, and then
 * to a LogFormatter in 3000-character pieces when the content is non-empty. setEnabled toggles
 * only the formatter.
 */
package com.brilavan.core.common.log;

import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * @Desc 日志入口，将日志分发给 LogPrinter 和 LogFormatter
 */
public class LogManager {

    private static volatile LogManager instance;
    private static ReentrantLock lock = new ReentrantLock();
    private LogPrinter printer;
    private LogFormatter formatter = new LogFormatter();

    private LogManager() {
    }

    //单例
    public static LogManager getInstance() {
        if (instance == null) {
            lock.lock();
            if (instance == null) {
                instance = new LogManager();
            }
            lock.unlock();
        }
        return instance;
    }

    public void setEnabled(boolean enable) {
        if (null != formatter) {
            formatter.setEnabled(enable);
        }
    }

    /**
     * synchronized keeps the pieces of one message together, because other log calls on this
     * instance wait until all of its chunks are written.
     */
    public synchronized void log(int type, String tag, String content, Throwable tr) {
        if (null != printer) {
            printer.print(type, tag, content, tr);
        }
        if (null != formatter && !TextUtils.isEmpty(content)) {
            // 超长内容按 size 分段写入，最后一段包含剩余部分
            int size = 3000;
            // index counts whole chunks, and the last chunk takes everything that remains. For
            // example, 7000 characters give index 2, written as 0–3000 and 3000–7000. Exactly 3000
            // characters give one write of the whole text, and 2999 characters take the else
            // branch.
            int index = content.length() / size;
            if (index >= 1) {
                for (int i = 0; i < index; i++) {
                    String str;
                    if (i == index - 1) {
                        str = content.substring(size * i);
                    } else {
                        str = content.substring(size * i, size * (i + 1));
                    }
                    formatter.write(type, tag, str, tr);
                }
            } else {
                formatter.write(type, tag, content, tr);
            }
        }
    }
}
