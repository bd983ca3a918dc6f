/**
 * Routes each key, after mapping through KeyMapper, to the root menu's active menu: soft keys run
 * command slots, four direction values move the selection or send commands 6 and 7, and unmatched
 * keys go to an editing field.
 */
public final class KeyHandler
{
	public boolean reversed = false;
	public boolean exitOnBack;
	public Menu rootMenu;

	public KeyHandler(Menu rootMenu, boolean exitOnBack)
	{
		this.rootMenu = rootMenu;
		this.exitOnBack = exitOnBack;
	}
	public final void handleKey(int keyCode)
	{
		int key = KeyMapper.mapKeyCode(keyCode);
		Menu menu = rootMenu.getActiveMenu();
		MenuItem selected = rootMenu.getSelectedItem();
		switch (key)
		{
			case -7:
			{
				// At a top-level menu with exitOnBack set, this key quits the run loop instead of
				// running slot 1.
				if (menu.parent == null && exitOnBack)
				{
					RunLoop.getInstance().quit();
					break;
				}
				menu.executeSlot(1);
				break;
			}
			case -6:
			{
				menu.executeSlot(0);
				break;
			}
			case -5:
			{
				// Runs slot 2 when Menu.commands has a third entry, otherwise slot 0.
				if (Menu.commands[2] == null)
				{
					menu.executeSlot(0);
				}
				else
				{
					menu.executeSlot(2);
				}
				break;
			}
			case -1:
			{
				if (!reversed)
				{
					menu.selectPrevious();
				}
				break;
			}
			case -2:
			{
				if (!reversed)
				{
					menu.selectNext();
				}
				break;
			}
			case -3:
			{
				// With reversed set this pair moves the selection, and -1 and -2 do nothing.
				if (reversed)
				{
					menu.selectPrevious();
				}
				else
				{
					// PagedItem handles id 7 as the previous page and id 6 as the next.
					menu.execute(new Command(7));
				}
				break;
			}
			case -4:
			{
				if (reversed)
				{
					menu.selectNext();
				}
				else
				{
					menu.execute(new Command(6));
				}
				break;
			}
			case -8:
			{
				menu.execute(new Command(8));
				break;
			}
			case Integer.MIN_VALUE:
			{
				menu.execute(new Command(1));
				break;
			}
			default:
			{
				// Unmapped keys reach the selected item only if it is an EditItem with
				// editing set.
				if (selected instanceof EditItem)
				{
					EditItem edit = (EditItem)selected;
					if (edit.editing)
					{
						edit.input.handleKey(key);
					}
				}
				break;
			}
		}
	}
}
