/*
 * A mutable record of string fields plus a list of strings, read and written through plain
 * accessors with no checks.
 */
package versionx.entryPoint.gettersetter;

import java.util.ArrayList;

public class Belongings {
    String id;

    String cmt;
    String rId;
    String rNm;
    /**
     * hKey and helpKey are separate fields with separate accessors, so setting one leaves the
     * other unchanged.
     */
    String hKey;
    String audio;
    String helpKey;
    /**
     * The list is stored and returned by reference and never copied, so a caller that edits the
     * list from getImgList also changes this record. It stays null until setImgList is called.
     */
    ArrayList<String> imgList;
    String appt;

    public void sethKey(String hKey) {
        this.hKey = hKey;
    }

    public String gethKey() {
        return hKey;
    }

    public String getHelpKey() {
        return helpKey;
    }

    public void setHelpKey(String helpKey) {
        this.helpKey = helpKey;
    }

    public void setAppt(String appt) {
        this.appt = appt;
    }

    public String getAppt() {
        return appt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public void setrNm(String rNm) {
        this.rNm = rNm;
    }

    public String getrNm() {
        return rNm;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setCmt(String cmt) {
        this.cmt = cmt;
    }

    public String getCmt() {
        return cmt;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }
}
