package cn.ellator.thmovie.film.bridge;

/**
 * Implementers receive each key code with the isFlip flag and return a boolean result for it.
 */
public interface KeyHandler {
    boolean dispatchKey(int keyCode, boolean isFlip);
}
