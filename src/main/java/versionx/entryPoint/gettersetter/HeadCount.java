/*
 * A mutable record of names, a mobile value, long counters and amounts, a Vendor reference and
 * text fields, all set through plain accessors. equals and hashCode treat two instances as the
 * same whenever their nm values match, whatever their other fields hold.
 */
package versionx.entryPoint.gettersetter;

import java.util.Objects;

public class HeadCount {
    String id;

    String pNm;
    String nm;
    String mob;

    /**
     * This and the other primitive long fields read as 0 until they are set.
     */
    long in;
    long out;

    /**
     * Stored by reference, so the Vendor object is shared with whoever passed it in.
     */
    Vendor ve;

    long amt;
    String img;
    String typ;

    String dtTm;
    long cnt;
    long pre;

    public long getCnt() {
        return cnt;
    }

    public void setCnt(long cnt) {
        this.cnt = cnt;
    }

    public long getPre() {
        return pre;
    }

    public void setPre(long pre) {
        this.pre = pre;
    }

    public void setDtTm(String dtTm) {
        this.dtTm = dtTm;
    }

    public String getDtTm() {
        return dtTm;
    }

    public void setAmt(long amt) {
        this.amt = amt;
    }

    public long getAmt() {
        return amt;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getTyp() {
        return typ;
    }

    public void setIn(long in) {
        this.in = in;
    }

    public long getIn() {
        return in;
    }

    public long getOut() {
        return out;
    }

    public void setOut(long out) {
        this.out = out;
    }

    public void setVe(Vendor ve) {
        this.ve = ve;
    }

    public Vendor getVe() {
        return ve;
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

    public void setpNm(String pNm) {
        this.pNm = pNm;
    }

    public String getpNm() {
        return pNm;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    /**
     * Equality depends on nm alone.
     */
    @Override
    public boolean equals(Object obj) {
        // A null or non-HeadCount argument fails the instanceof test and returns false.
        // Objects.equals then treats two null names as equal.
        if (!(obj instanceof HeadCount)) return false;
        HeadCount t = (HeadCount) obj;
        return Objects.equals(t.getNm(), getNm());
    }

    @Override
    public int hashCode() {
        // Hashes nm alone to stay consistent with equals, and Objects.hashCode gives 0 for a null
        // nm. So a HashSet given two records with nm "X" but ids "1" and "2" keeps only the first
        // one.
        return Objects.hashCode(getNm());
    }
}
