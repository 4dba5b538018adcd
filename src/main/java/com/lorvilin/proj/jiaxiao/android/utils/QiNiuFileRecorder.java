/*
 * Implements the upload library's Recorder interface and keeps only the directory path passed to
 * the constructor. del and set store nothing, and get returns null for every key.
 */
package com.lorvilin.proj.jiaxiao.android.utils;

import com.qiniu.android.storage.Recorder;

public class QiNiuFileRecorder implements Recorder{
    private String mFilePath = "";
    /**
     * 仅在初始化时定义
     *
     * @param filePath 不带文件名，只做断点续传使用
     */
    public QiNiuFileRecorder(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void del(String key) {

    }

    @Override
    public byte[] get(String key) {
        return null;
    }

    @Override
    public void set(String key, byte[] data) {

    }
}
