package versionx.entryPoint.gettersetter;

/**
 * A visit purpose from purpose/biz/grp: its key, name and overstay threshold (thr). A purpose
 * without a threshold has thr 0, which schedules no threshold alarm.
 */
public class Purpose {
    String id;
    String nm;
    int thr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public int getThr() {
        return thr;
    }

    public void setThr(Integer thr) {
        this.thr = thr != null ? thr : 0;
    }
}
