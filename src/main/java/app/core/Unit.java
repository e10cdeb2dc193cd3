/*
 * Singleton standing for no meaningful result; prints as "kotlin.Unit".
 */
package app.core;

public final class Unit {

    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
