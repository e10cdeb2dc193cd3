/*
 * Declares an empty final class in app.intro, without any fields or methods.
 */
package app.intro;

public final class IntroSpacer {

}
