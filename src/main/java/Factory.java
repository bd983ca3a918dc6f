/**
 * Object creator; Component keeps one in its static factory field.
 */
public interface Factory {
    Object create();
}
