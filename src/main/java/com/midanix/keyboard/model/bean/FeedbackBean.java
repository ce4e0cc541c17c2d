package com.midanix.keyboard.model.bean;

import java.util.ArrayList;

/** What the feedback screen posts: the user's email, the message and the attached picture paths. */
public class FeedbackBean {
    private String mEmail;
    private String mContent;
    private ArrayList<String> mPaths = new ArrayList<>();

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public ArrayList<String> getPaths() {
        return mPaths;
    }

    public void setPaths(ArrayList<String> paths) {
        mPaths = paths;
    }
}
