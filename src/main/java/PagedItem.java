public final class PagedItem extends MenuLink
{
	public int index2 = 0;

	private int pageCount = 0;

	public PagedItem(MenuItemListener parent, int valueId, String label)
	{
		super(parent, valueId, label);
		pageCount = Localization.getLocaleCount();
	}

	/**
	 * Shows the locale of page index2 as the label, then lets the owner repaint.
	 */
	private void updatePage()
	{
		label = Localization.getLocaleName(index2);
		dismiss();
	}
	/**
	 * index2 stays within 0..pageCount-1. At either end the move is refused and updatePage is not
	 * called.
	 */
	private boolean nextPage()
	{
		if (index2 < pageCount - 1)
		{
			index2++;
			updatePage();
			return true;
		}
		return false;
	}

	private boolean prevPage()
	{
		if (index2 > 0)
		{
			index2--;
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
