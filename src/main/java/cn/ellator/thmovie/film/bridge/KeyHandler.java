package cn.ellator.thmovie.film.bridge;

/**
 * Implementers show or hide the red dot of the tab at the given position and return a boolean
 * result for it.
 */
public interface KeyHandler {
    boolean setTabRedDot(int position, boolean show);
}
