/*
 * Wraps one static ArrayList of tabs in thin static methods. Every activity in the process shares
 * the list, so it outlives any one screen and is emptied only by clear or remove.
 */
package browser.fastest.fourspeed.tabs;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs, in the order of the tab overview. Static, so every screen sees the same list.
 */
public class AlbumContainer {
    private static final List<Album> albums = new ArrayList<>();

    public static int size() {
        return albums.size();
    }

    public static void add(Album album) {
        albums.add(album);
    }

    public static void insert(Album album, int index) {
        // Throws IndexOutOfBoundsException when index is below zero or above size().
        albums.add(index, album);
    }

    public static Album get(int index) {
        return albums.get(index);
    }

    public static int indexOf(Album album) {
        // Returns -1 when the tab is not in the list.
        return albums.indexOf(album);
    }

    public static void remove(Album album) {
        albums.remove(album);
    }

    public static void clear() {
        albums.clear();
    }
}
