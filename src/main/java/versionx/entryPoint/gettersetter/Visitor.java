/*
 * Holds one visitor's record: who they are, whom they meet, purpose, appointment window, in and
 * out times, photo data, status flags and custom-field maps, read and written through plain
 * accessors. The no-argument constructor and clear() set largely the same defaults (access type
 * "VI", type "visitor", count 1, first-time and visitor flags on), so one instance can be reset
 * and reused. clear() does not reset calling or toMeet. Visitors sort by their inTime string and
 * are equal when their mobile strings match. The inner Purpose class carries a value, id and
 * threshold, and it is copied field by field between visitors.
 */
package versionx.entryPoint.gettersetter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comparable orders visitors by inTime (see compareTo), and Cloneable lets clone() below call
 * Object.clone() without it throwing CloneNotSupportedException.
 */
public class Visitor implements Comparable<Visitor>, Cloneable {
    String id;
    String act, nm, toMeetNm, mobile, meetId, meetMob, inTime, outTime, purposeId, relNm, rel,
            relIdProof, pa, barCode, imagePath,entryDt;
    String img;
    /**
     * Java gives each of these flags false until the constructor or clear() sets it. The explicit
     * "allow = false" sets the same value.
     */
    boolean isFirstTime, isRepeated, isAppt, isParent, isVisitor, notify, isRelation, allow = false,
            isOnlyPermission, rsnd, alarm, ignoreRefCheck, isBlock,isDnd;
    Bitmap imageBitmap;
    long apptFrmDt,apptToDt;
    int calling;
    String vehicleNo,vehNo;
    Appointment appointment;
    Purpose purpose;
    ToMeet toMeet;
    String type;
    String visitorId;
    String accessType;
    //HashMap to store custom Fields For Visitor
    HashMap<String, Object> customFields;
    HashMap<String, Object> whoCameCustomFields;
    //HashMap to store whoCame Custom Fields
    HashMap<String, Object> whoCameHashMap;
    //HashMap to store toMeet custom Fields For Visitor
    HashMap<String, Object> meetCustomFields;
    String accessKey;
    ArrayList<String> apptKey;
    String photoUrl,imageUrl,status_check,Status_UpdateCheck;
    /**
     * setPhoto and getPhoto pass this array reference straight through, so a caller that changes
     * the array afterwards changes this visitor's photo.
     */
    byte[] photo;
    private String rowId;
    boolean manualAllow;
    String email;
    /**
     * calling starts at 2 and toMeet at a fresh ToMeet. clear() resets neither of them, so an
     * instance reused after clear() keeps the calling value and toMeet it last had.
     */
    public Visitor() {
        accessType= "VI";
        calling=2;
        notify=false;
        isFirstTime = true;
        isRepeated = false;
        isParent = false;
        isAppt = false;
        isVisitor=true;
        isRelation=false;
        purpose=new Purpose();
        pa = null;
        manualAllow=true;
        relIdProof=null;
        isOnlyPermission=false;
        // count is declared further down, but a field can be assigned anywhere in the class. Each
        // new visitor starts with a count of 1.
        count=1;
        type= "visitor";
        accessKey=null;
        ignoreRefCheck=false;
        apptKey=new ArrayList<>();
        setToMeet(new ToMeet());
    }

    /**
     * Copies only the first-time, repeated, appointment, parent and visitor flags, plus count,
     * allow and the purpose contents. Every other field keeps its Java default (null, false or 0),
     * so accessType, type, toMeet and calling are not set here.
     */
    public Visitor(Visitor v) {
        this.isFirstTime = v.isFirstTime;
        this.isRepeated = v.isRepeated;
        this.isAppt = v.isAppt;
        this.isParent = v.isParent;
        this.isVisitor=v.isVisitor;
        this.count=v.count;
        this.allow=v.allow;
        this.purpose=new Purpose();
        // Purpose is an inner class, so new Purpose() is bound to this visitor. Copying the three
        // values into it means the two visitors never share one Purpose object.
        this.purpose.copy(v.getPurpose().getVal(),v.getPurpose().getId(),v.getPurpose().getThr());
        apptKey=new ArrayList<>();
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    /**
     * Keeps the caller's list itself, not a copy. clear() later swaps in a new list instead of
     * emptying this one.
     */
    public void setApptKey(ArrayList<String> apptKey) {
        this.apptKey = apptKey;
    }

    public ArrayList<String> getApptKey() {
        return apptKey;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setToMeet(ToMeet toMeet) {
        this.toMeet = toMeet;
    }

    public ToMeet getToMeet() {
        return toMeet;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setDnd(boolean dnd) {
        isDnd = dnd;
    }

    public boolean isDnd() {
        return isDnd;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }
    public void setApptFrmDt(long apptFrmDt) {
        this.apptFrmDt = apptFrmDt;
    }

    public long getApptFrmDt() {
        return apptFrmDt;
    }
    public void setApptToDt(long apptToDt) {
        this.apptToDt = apptToDt;
    }

    public long getApptToDt() {
        return apptToDt;
    }
    public void setOnlyPermission(boolean onlyPermission) {
        isOnlyPermission = onlyPermission;
    }

    public boolean isOnlyPermission() {
        return isOnlyPermission;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetMob(String meetMob) {
        this.meetMob = meetMob;
    }

    public String getMeetMob() {
        return meetMob;
    }

    public void setRsnd(boolean rsnd) {
        this.rsnd = rsnd;
    }

    public boolean isRsnd() {
        return rsnd;
    }

    public void setCalling(int calling) {
        this.calling = calling;
    }

    public int getCalling() {
        return calling;
    }

    public void setRelIdProof(String relIdProof) {
        this.relIdProof = relIdProof;
    }

    public String getRelIdProof() {
        return relIdProof;
    }

    public void setPa(String pa) {
        this.pa = pa;
    }

    public String getPa() {
        return pa;
    }

    public boolean isRelation() {
        return isRelation;
    }

    public void setRelation(boolean relation) {
        this.isRelation = relation;
    }

    public String getRelNm() {
        return relNm;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getRel() {
        return rel;
    }

    public void setRelNm(String relNm) {
        this.relNm = relNm;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setAppt(boolean appt) {
        isAppt = appt;
    }

    public boolean isAppt() {
        return isAppt;
    }

    public void setVisitor(boolean v) {
        isVisitor = v;
    }

    public boolean isVisitor()
    {
        return isVisitor;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public boolean isParent() {
        return isParent;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Visitor))
            return false;
        Visitor v=(Visitor)obj;
        // Equality looks only at mobile. Two records with the same number but different names or
        // times are equal.
        return mobile.equals(v.mobile);
    }

    @Override
    public int hashCode() {
        // Hashes the same mobile field that equals compares, which keeps the two consistent for
        // HashMap and HashSet use. A null mobile hashes to 0.
        return mobile == null ? 0 : mobile.hashCode();
    }

    public boolean isRepeated() {
        return isRepeated;
    }

    public void setRepeated(boolean repeated) {
        isRepeated = repeated;
    }

    /**
     * Replaces the Purpose object itself. The String overload further down sets only purposeNm.
     */
    public void setPurpose(Purpose purpose) {
        this.purpose = purpose;
    }

    public Purpose getPurpose() {
        return purpose;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setEntryDt(String entryDt) {
        this.entryDt = entryDt;
    }

    public String getEntryDt() {
        return entryDt;
    }
    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public void setCustomFields(HashMap<String, Object> customFields)
    {
        this.customFields = customFields;
    }

    public HashMap<String, Object> getCustomFields() {
        return customFields;
    }

    public void setWhoCameHashMap(HashMap<String, Object> whoCameHashMap) {
        this.whoCameHashMap = whoCameHashMap;
    }

    public HashMap<String, Object> getWhoCameHashMap() {
        return whoCameHashMap;
    }
    public HashMap<String, Object> getMeetCustomFields() {
        return meetCustomFields;
    }

    public void setVehNo(String vehNo) {
        this.vehNo = vehNo;
    }

    public String getVehNo() {
        return vehNo;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }
    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getStatus_UpdateCheck() {
        return Status_UpdateCheck;
    }

    public void setStatus_UpdateCheck(String status_UpdateCheck) {
        Status_UpdateCheck = status_UpdateCheck;
    }

    public String getStatus_check() {
        return status_check;
    }

    public void setStatus_check(String status_check) {
        this.status_check = status_check;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getInTime() {
        return inTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getOutTime() {
        return outTime;
    }
    /**
     * These fields are declared below the methods that use them, which Java allows. count is set
     * to 1 by both the constructor and clear().
     */
    String photoPath;
    String purposeNm;
    int count;

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getToMeetNm() {
        return toMeetNm;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPurposeId(String purposeId) {
        this.purposeId = purposeId;
    }

    public String getPurposeId() {
        return purposeId;
    }
    public String getPurposeNm() {
        return purposeNm;
    }

    /**
     * This overload shares the setPurpose name but stores only purposeNm, which getPurposeNm()
     * returns. The Purpose object is left as it is.
     */
    public void setPurpose(String purposeNm) {
        this.purposeNm = purposeNm;
    }
    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
    public void setToMeetNm(String toMeetNm) {
        this.toMeetNm = toMeetNm;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }


    @Override
    public int compareTo(Visitor inVisitor) {
        // Compares the strings character by character. "09:05" sorts before "10:00", so the result
        // follows clock time only when every inTime uses the same zero-padded layout.
        return getInTime().compareTo(inVisitor.getInTime());
    }
    /**
     * Inner (non-static) class, so each Purpose is tied to a Visitor instance. A new one starts
     * with val null, id "0" and thr 0.
     */
    public class Purpose
    {
            String val=null,id="0";
            int thr=0;
            Purpose()
            {

            }
        public void setThr(int thr) {
            this.thr = thr;
        }

        public int getThr() {
            return thr;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
        /**
         * Sets id to null, not the "0" a freshly built Purpose starts with, so a cleared purpose
         * and a new one hold different ids.
         */
        public void clear()
        {
            id=null;val=null;thr=0;
        }
        /**
         * Overwrites all three fields at once. Both the copy constructor and setVisitorData use it
         * to fill this visitor's own Purpose from another.
         */
        public void copy(String val,String id,int thr)
        {
            this.val=val;
            this.id=id;
            this.thr=thr;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof Purpose))
                return false;
            Purpose p=(Purpose)obj;
            // Matches on val and id only. Two purposes with different thr values still count as
            // equal.
            return this.val.equals(p.val) && this.id.equals(p.id);
        }
    }
    /**
     * Resets the same flags, counters and identifiers the constructor sets, and also clears nm,
     * mobile, id, imagePath and imageUrl. Fields such as email, inTime, outTime, toMeet, calling
     * and the custom-field maps keep their current values.
     */
    public void clear()
    {
        accessType ="VI";
        notify=false;
        isFirstTime = true;
        isAppt = false;
        isVisitor=true;
        isParent = false;
        nm = null;
        mobile = null;
        isRepeated = false;
        manualAllow=true;
        count=1;
        // Empties the existing Purpose in place rather than building a new one, so any reference
        // obtained earlier from getPurpose() sees the cleared values too.
        purpose.clear();
        isRelation=false;
        pa=null;
        relIdProof=null;
        isOnlyPermission=false;
        type="visitor";
        accessType="VI";
        accessKey=null;
        id=null;imagePath=null;imageUrl=null;
        ignoreRefCheck=false;
        // Uses a new list instead of emptying the old one, so a list earlier returned by
        // getApptKey() or given to setApptKey() keeps its entries.
        apptKey=new ArrayList<>();
    }

    public void setIgnoreRefCheck(boolean ignoreRefCheck) {
        this.ignoreRefCheck = ignoreRefCheck;
    }

    public boolean isIgnoreRefCheck() {
        return ignoreRefCheck;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setManualAllow(Boolean allow)
    {
        this.manualAllow=allow;
    }
    public boolean isManualAllow()
    {
        return manualAllow;
    }
    public void setVisitorData(String nm, String mobile, Visitor.Purpose pu, String id, String imageUrl,String imagePAth, String accessKey, int calling, ToMeet toMeet)
    {
        this.nm=nm;
        this.mobile=mobile;
        // Copies pu's three values into this visitor's existing Purpose rather than keeping a
        // reference to pu. Later changes to pu therefore do not affect this visitor.
        this.purpose.copy(pu.getVal(),pu.getId(),pu.getThr());
        this.calling=calling;
        this.toMeet=toMeet;
        this.imageUrl=imageUrl;
        this.imagePath=imagePAth;
        this.accessType=accessKey;
        this.toMeet=toMeet;
        this.accessType=id;
        this.type=accessKey;
    }

    /**
     * Object.clone() makes a shallow copy. The clone shares this visitor's Purpose, toMeet, maps,
     * apptKey list, photo array and Bitmap, so changing one of those through either object changes
     * both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
