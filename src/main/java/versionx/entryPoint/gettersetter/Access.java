/*
 * A mutable record of seven string fields. Each field is public and also has a getter and setter
 * that only read or write it. Nothing is checked or converted, so null and empty values pass
 * through unchanged.
 */
package versionx.entryPoint.gettersetter;

public class Access {
    public String id;
    public String nm;
    public String mob;
    public String lbl;
    public String img; //imgUrl;
    public String sNo;
    public String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public void setLbl(String lbl) {
        this.lbl = lbl;
    }

    public String getLbl() {
        return lbl;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    /**
     * These accessors are named setsNo and getsNo, keeping the field's lowercase s right after set
     * and get.
     */
    public void setsNo(String sNo) {
        this.sNo = sNo;
    }

    public String getsNo() {
        return sNo;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
}
