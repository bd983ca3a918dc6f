/**
 * Callbacks a menu uses for item labels, selection and showing items.
 */
public interface MenuItemListener {
	public String getItemText(MenuItem item);
	public boolean isSelectable();
	public void onItemSelected(MenuItem item);
	public void showItems();
}
