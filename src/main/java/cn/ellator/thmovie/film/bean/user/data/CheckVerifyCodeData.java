/*
 * Subclasses ResponseHeadData and adds no members of its own.
 */
package cn.ellator.thmovie.film.bean.user.data;

public class CheckVerifyCodeData extends ResponseHeadData{

}
