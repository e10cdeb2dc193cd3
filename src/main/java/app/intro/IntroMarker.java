/*
 * Declares an empty final class in app.intro with no members at all.
 */
package app.intro;

public final class IntroMarker {

}
