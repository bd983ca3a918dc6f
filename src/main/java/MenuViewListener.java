/**
 * Notified to show a new menu model, repaint, or refresh one slot.
 */
public interface MenuViewListener {
	
	public void selectModel(Menu model);
	
	public void refresh();
	
	public void updateSlot(int slot);

}
