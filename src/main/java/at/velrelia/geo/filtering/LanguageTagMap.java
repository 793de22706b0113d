/*
 * Maps a tag code to display text; FilterParser resolves names through it.
 */
package at.velrelia.geo.filtering;

public interface LanguageTagMap{

    String getValue(String tag);

}
