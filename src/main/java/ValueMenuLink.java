/**
 * A {@link MenuLink} that also carries an integer value and a string key.
 *
 * @see MenuLink
 */
public final class ValueMenuLink extends MenuLink {
    /**
     * Extra payload, which MenuLink's own activation does not read.
     */
    public int value;
    public String key;

    public ValueMenuLink(MenuItemListener listener, int id, String label,
            int value, String key) {
        super(listener, id, label);
        this.value = value;
        this.key = key;
    }
}
