/*
 * Declares an empty final class in app.intro with no fields or methods.
 */
package app.intro;

public final class IntroFiller {

}
