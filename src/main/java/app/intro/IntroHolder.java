/*
 * Declares an empty final class in app.intro that holds no state or behaviour.
 */
package app.intro;

public final class IntroHolder {

}
