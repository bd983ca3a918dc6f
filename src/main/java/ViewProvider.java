/**
 * Supplies extra Component types to ViewFactory, which takes a null result as a decline.
 */
public interface ViewProvider {
    
    Component createView();
    
    boolean consumes();
}
