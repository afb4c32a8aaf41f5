/*
 * A mutable record that equals, hashes and sorts by its id and val. Most other fields have
 * Firebase's @Exclude on their accessors, so the database mapper reads and writes only id, val,
 * mob, q and aptNo, and the rest stay in memory. reset puts an instance back to the state it sets.
 */
package versionx.entryPoint.gettersetter;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;

public class ToMeet implements Comparable<ToMeet> {
    /**
     * Starts as "0" rather than null, and reset writes "0" back, so equals and hashCode normally
     * have an id to work with.
     */
    String id="0";
    String val;

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    String mob;
    String token;
    String typ;
    String aka;
    boolean isFmlyMember;
    String department;
    boolean q;
    boolean isNotiReq;
    boolean isManualAllowed;
    boolean isConfirmReq;
    ArrayList allTokens;
    boolean isDNDm;
    String dndRsn;
    long vTd;
    String fmlyMob;
    String aptNo;
    ArrayList<ToMeet> toMeetArray;

    @Exclude
    public void setDepartment(String department) {
        this.department = department;
    }

    @Exclude
    public String getDepartment() {
        return department;
    }

    public void setQ(boolean q) {
        this.q = q;
    }

    public boolean isQ() {
        return q;
    }

    @Exclude
    public void setAllTokens(ArrayList allTokens) {
        this.allTokens = allTokens;
    }

    @Exclude
    public ArrayList getAllTokens() {
        return allTokens;
    }

    @Exclude
    public void setManualAllowed(boolean isManualAllowed) {
        this.isManualAllowed = isManualAllowed;
    }

    @Exclude
    public boolean isManualAllowed() {
        return isManualAllowed;
    }

    @Exclude
    public void setConfirmReq(boolean isConfirmReq) {
        this.isConfirmReq = isConfirmReq;
    }

    @Exclude
    public boolean isConfirmReq() {
        return isConfirmReq;
    }

    @Exclude
    public void setNotiReq(boolean isNotiReq) {
        this.isNotiReq = isNotiReq;
    }

    @Exclude
    public boolean isNotiReq() {
        return isNotiReq;
    }

    @Exclude
    public void setDndRsn(String dndRsn) {
        this.dndRsn = dndRsn;
    }

    @Exclude
    public String getDndRsn() {
        return dndRsn;
    }

    @Exclude
    public void setDNDm(boolean DNDm) {
        isDNDm = DNDm;
    }

    @Exclude
    public boolean isDNDm() {
        return isDNDm;
    }

    @Exclude
    public long getvTd() {
        return vTd;
    }

    @Exclude
    public void setvTd(long vTd) {
        this.vTd = vTd;
    }


    @Exclude
    public void setFmlyMob(String fmlyMob) {
        this.fmlyMob = fmlyMob;
    }

    @Exclude
    public String getFmlyMob() {
        return fmlyMob;
    }

    public void setAptNo(String aptNo) {
        this.aptNo = aptNo;
    }
    public String getAptNo() {
        return aptNo;
    }

    @Exclude
    public void setFmlyMember(boolean fmlyMember) {
        isFmlyMember = fmlyMember;
    }

    @Exclude
    public boolean isFmlyMember() {
        return isFmlyMember;
    }
    @Exclude
    public String getAka() {
        return aka;
    }
    @Exclude
    public void setAka(String aka) {
        this.aka = aka;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
    @Exclude
    public String getTyp() {
        return typ;
    }
    @Exclude
    public void setTyp(String typ) {
        this.typ = typ;
    }
@Exclude
    public String getToken() {
        return token;
    }
@Exclude
    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ToMeet)) return false;
        ToMeet k = (ToMeet) obj;
        // When either side lacks a val, only the ids are compared. For example, id "5" with val
        // null equals id "5" with val "A", while "5"/"A" and "5"/"B" differ.
        if(k.getVal()==null||getVal()==null){
            return k.getId().equals(getId());
        }else{
            return k.getId().equals(getId()) && k.getVal().equals(getVal());
        }
    }

    // val takes part in equals only when both sides have one, so the hash rests on id alone
    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }

    /**
     * Restores id to "0", clears val, token and mob, and clears the q, confirm and notification
     * flags. It sets isManualAllowed to true, although a new instance starts with false, and
     * leaves every other field as it is.
     */
    public void reset() {
        this.id = "0";
        this.val = null;
        this.token = null;
        this.mob = null;
        this.isConfirmReq = false;
        this.isNotiReq = false;
        this.isManualAllowed = true;
        this.q = false;
    }

    @Override
    public int compareTo(ToMeet o) {
        // Orders by val in String's natural order, so "A" sorts before "B". Unlike equals, id
        // plays no part here.
        return this.getVal().compareTo(o.getVal());
    }

    /**
     * A non-static inner class holding only nm, so each instance needs an enclosing ToMeet to be
     * created.
     */
    class Family {
        String nm;

        public void setNm(String nm) {
            this.nm = nm;
        }

        public String getNm() {
            return nm;
        }
    }
}
