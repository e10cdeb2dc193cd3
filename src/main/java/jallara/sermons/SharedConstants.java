/*
 * Final class with no members, so it declares no constants of its own.
 */
package jallara.sermons;

public final class SharedConstants {
}
