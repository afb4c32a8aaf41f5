/*
 * Holds three strings, id, mob and nm, set through setters; only id and nm have getters.
 */
package in.versionx.customfields.Model;

public class access {
    String id,mob,nm;

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getNm() {
        return nm;
    }
}
