/*
 * Holds one album photo with a server-side original and small image plus an optional local path.
 * id, user_id, photo_original and path have setters, but photo_small can only be read, so it
 * changes only through direct field filling.
 */
package cc.selsanix.datacenter.model;

/**
 * path is the local file of a photo not uploaded yet.
 */
public class UserAlbum extends BaseMode {
    private int id;
    private String user_id, photo_original, photo_small, path;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getPhoto_original() { return photo_original; }

    public void setPhoto_original(String photo_original) { this.photo_original = photo_original; }

    public String getPhoto_small() { return photo_small; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }
}
