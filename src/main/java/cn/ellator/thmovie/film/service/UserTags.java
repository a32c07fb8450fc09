/*
 * Holds only a private log tag and no behavior.
 */
package cn.ellator.thmovie.film.service;

public class UserTags {

	private static final String TAG = "NewEllatorUnityUser";
}
