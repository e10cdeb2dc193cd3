package app.core;

/**
 * Base of LazyKt; the lazy factories it hands on to live in LazyJvmKt.
 */
abstract class LazyBase {
}
