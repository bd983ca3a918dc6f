public final class PagedItem extends MenuLink
{
	public int pageIndex = 0;

	private int pageCount = 0;

	public PagedItem(MenuItemListener listener, int id, String label)
	{
		super(listener, id, label);
		pageCount = Localization.getLocaleCount();
	}

	/**
	 * Shows the locale of page pageIndex as the label, then lets the owner repaint.
	 */
	private void updatePage()
	{
		label = Localization.getLocaleName(pageIndex);
		dismiss();
	}
	/**
	 * pageIndex stays within 0..pageCount-1. At either end the move is refused and updatePage is not
	 * called.
	 */
	private boolean nextPage()
	{
		if (pageIndex < pageCount - 1)
		{
			pageIndex++;
			updatePage();
			return true;
		}
		return false;
	}

	private boolean prevPage()
	{
		if (pageIndex > 0)
		{
			pageIndex--;
			updatePage();
			return true;
		}
		return false;
	}

	public final void onBindingSet(Command command)
	{
		switch (command.id)
		{
			case 6:
			{
				nextPage();
				break;
			}
			case 7:
			{
				prevPage();
				break;
			}
			default:
			{
				// Select reports the item to its owner; a switch item opens no submenu.
				if (command.id == 0 && owner != null)
				{
					owner.onItemSelected(this);
				}
				break;
			}
		}
	}
}
