package versionx.entryPoint.gettersetter;

/**
 * The vendor (contractor) a laborer came with, stored as the "ve" node of a head-count entry.
 */
public class Vendor {
    String nm;

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }
}
