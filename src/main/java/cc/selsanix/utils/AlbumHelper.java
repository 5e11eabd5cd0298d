package cc.selsanix.utils;


public class AlbumHelper {
}
