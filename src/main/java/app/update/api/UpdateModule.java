/*
 * Empty type that AppUpdateComponentBuilder accepts as an ignored constructor argument.
 */
package app.update.api;

public final class UpdateModule {
}
