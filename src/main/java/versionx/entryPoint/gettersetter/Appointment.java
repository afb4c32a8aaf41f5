/*
 * A mutable record holding an id, three long time values, several text fields, an in-memory
 * Bitmap, a Firebase DataSnapshot and a selection flag. All of them are set and read through plain
 * accessors with no checks, and only id is public.
 */
package versionx.entryPoint.gettersetter;

import android.graphics.Bitmap;

import com.google.firebase.database.DataSnapshot;

public class Appointment {
    public String id;
    /**
     * dt, frmDt and toDt are primitive longs, so a value that was never set reads as 0 rather than
     * null.
     */
    long dt;
    long frmDt;
    long toDt;
    String type;
    String toMeetNm;
    String nm;
    String mob;
    String imageUrl;
    /**
     * The Bitmap exists only in memory beside imageUrl, and setting one does not change the other.
     */
    Bitmap imageBitmap;
    /**
     * Holds whatever DataSnapshot a caller passes in, by reference, so the record carries that
     * database data with it.
     */
    DataSnapshot dataSnapshot;
    /**
     * Starts false, and only setSelected changes it, with isSelected reading it back.
     */
    boolean isSelected;
    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDataSnapshot(DataSnapshot dataSnapshot) {
        this.dataSnapshot = dataSnapshot;
    }

    public DataSnapshot getDataSnapshot() {
        return dataSnapshot;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setToMeetNm(String toMeetNm) {
        this.toMeetNm = toMeetNm;
    }
    public String getToMeetNm() {
        return toMeetNm;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public long getDt() {
        return dt;
    }

    public void setFrmDt(long frmDt) {
        this.frmDt = frmDt;
    }

    public long getFrmDt() {
        return frmDt;
    }

    public void setToDt(long toDt) {
        this.toDt = toDt;
    }

    public long getToDt() {
        return toDt;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getNm() {
        return nm;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getMob() {
        return mob;
    }
}
