package com.midanix.keyboard.model.bean;

/** One file in the picture chooser: its path, whether it is ticked, and whether it may be tapped. */
public class PictureBean {
    private String mPath;
    private boolean mCheck;
    private boolean mEnable = true;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
