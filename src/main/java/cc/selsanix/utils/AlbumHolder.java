package cc.selsanix.utils;

import cc.selsanix.datacenter.model.UserAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The album photos of the profile being edited, shared by its screens.
 */
public class AlbumHolder {
    public static List<UserAlbum> albums = new ArrayList<>();
}
