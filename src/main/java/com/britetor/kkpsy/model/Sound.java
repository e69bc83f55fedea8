/*
 * A voice clip as a file name plus prefix. Only file has a setter, so prefix stays as loaded. For
 * example, prefix "voice" and file "1.amr" give "voice/1.amr".
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 语音
 */
public class Sound extends BaseModel {
    private String file;
    /**
     * 播放地址为prefix+"/"+file
     */
    private String prefix;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPrefix() {
        return prefix;
    }
}
