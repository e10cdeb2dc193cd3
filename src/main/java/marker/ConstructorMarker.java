package marker;

/**
 * Only tells one constructor overload from another: never made, always passed as null.
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
