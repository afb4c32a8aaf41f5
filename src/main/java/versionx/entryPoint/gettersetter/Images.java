package versionx.entryPoint.gettersetter;

import java.util.ArrayList;

/**
 * A photo waiting for upload, as kept in the local Images table: the history key it belongs to
 * (ref), the visitor's mobile, the custom field key (null for the main photo), the local file,
 * the storage location and the database paths (pathRef) that get the download URL.
 */
public class Images {
    int id;
    String ref;
    String mob;
    String customKey;
    String imgPath;
    String storagePath;
    String sessionUri;
    ArrayList<String> pathRef;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getCustomKey() {
        return customKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getSessionUri() {
        return sessionUri;
    }

    public void setSessionUri(String sessionUri) {
        this.sessionUri = sessionUri;
    }

    public ArrayList<String> getPathRef() {
        return pathRef;
    }

    public void setPathRef(ArrayList<String> pathRef) {
        this.pathRef = pathRef;
    }
}
