/*
 * Declares an empty final class that has no fields or methods.
 */
package app.bible.db;

public final class EmptyMarker {
}
