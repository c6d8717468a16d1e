/*
 * Carries one repair report in the form RepairAdapter displays it: formatted text, time, phone,
 * status label, an optional preloaded cover bitmap and server image paths. It is a plain mutable
 * holder with no checks, read on every bind.
 */
package com.gartedex.streetlamp.cls;

import android.graphics.Bitmap;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class RecordContent {
    private SpannableString content;
    private String dateTime;
    private Bitmap bitmap;
    private String phone;
    private String isDone;
    /**
     * Starts empty, so RepairAdapter skips the cover download when no paths are set. The first
     * entry is the cover path, relative to NetAddress.baseAddr.
     */
    private List<String> imageStr=new ArrayList<>();
    /**
     * Kept separate from imageStr's size. RepairAdapter shows this number and opens the image
     * viewer only when it is above zero.
     */
    private int imageCounts;
    private String imageTag;

    public void setContent(SpannableString content) {
        this.content=content;
    }

    public SpannableString getContent() {
        return content;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIsDone() {
        return isDone;
    }

    public void setIsDone(String isDone) {
        this.isDone = isDone;
    }

    public List<String> getImageStr() {
        return imageStr;
    }

    public void setImageStr(List<String> imageStr) {
        this.imageStr = imageStr;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getImageTag() {
        return imageTag;
    }

    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }
}
