/*
 * Draws up to three command labels along the bottom of an area sized from a component: slot 0
 * left-aligned, slot 1 right-aligned at the width, slot 2 centred. When setItem gives a slot a
 * command with a different name, that slot's curve restarts; updateAnims advances running curves
 * each frame, and paint adds the curve's current y to the label's position. paint drops a curve
 * once it reports done, so later frames draw the label at rest until the next change.
 */
import javax.microedition.lcdui.Graphics;

public final class HudSlots
{
	private Command[] items = new Command[3];
	private Curve[] anims = new Curve[3];
	private Curve[] idleAnims = new Curve[3];

	private int visibleCount;
	private int baseY;
	private int slotWidth;
	private int animSteps = 10;

	private int offsetX;
	private int offsetY;

	public TextRenderer renderer;

	public HudSlots(TextRenderer renderer, int visibleCount, Component component)
	{
		this.renderer = renderer;
		this.visibleCount = visibleCount;
		// Labels are bottom-anchored at this height, so they rest on the component's bottom edge.
		this.baseY = component.height;
		this.slotWidth = component.width;

		// Each slot has a curve of its own, so resetting or advancing one leaves the others.
		for (int i = 0; i < anims.length; i++)
		{
			idleAnims[i] = new Curve(0, baseY, 0, 0, animSteps, false);
		}
	}

	public final void setItem(int index, Command item)
	{
		if (item == null)
		{
			items[index] = item;
		}
		else if (items[index] == null || items[index].name != item.name)
		{
			// The slot reuses its own prebuilt curve and rewinds it rather than creating a new
			// one.
			anims[index] = idleAnims[index];
			anims[index].reset();
		}
		items[index] = item;
	}

	public final void updateAnims()
	{
		// A count of zero stops all curve movement; paint still draws the labels.
		if (visibleCount == 0)
		{
			return;
		}
		for (int i = 0; i < anims.length; i++)
		{
			if (anims[i] != null && !anims[i].isDone())
			{
				anims[i].advance();
			}
		}
	}

	public final boolean hasRunningAnim()
	{
		if (visibleCount == 0)
		{
			return false;
		}
		for (int i = 0; i < anims.length; i++)
		{
			if (anims[i] != null && !anims[i].isDone())
			{
				return true;
			}
		}
		return false;
	}

	private static String getLabel(Command item)
	{
		if (item == null)
		{
			return "";
		}
		if (item.name == null)
		{
			return "";
		}
		// Falls back to the raw name when no translation is found; a missing command or name gives
		// an empty label.
		String translated = Localization.translate(item.name);
		if (translated == null)
		{
			translated = item.name;
		}
		return translated;
	}

	public final void paint(Graphics graphics, int x, int y)
	{
		for (int i = 0; i < anims.length; i++)
		{
			if (items[i] == null)
			{
				continue;
			}
			switch (i)
			{
				case 0:
				{
					if (anims[i] != null)
					{
						renderer.drawString(graphics, getLabel(items[i]), x + offsetX, y + baseY + anims[i].currentY() - offsetY, Graphics.LEFT | Graphics.BOTTOM);
					}
					else
					{
						renderer.drawString(graphics, getLabel(items[i]), x + offsetX, y + baseY - offsetY, Graphics.LEFT | Graphics.BOTTOM);
					}
					break;
				}
				case 1:
				{
					if (anims[i] != null)
					{
						renderer.drawString(graphics, getLabel(items[i]), x + slotWidth + offsetX, y + baseY + anims[i].currentY() - offsetY, Graphics.RIGHT | Graphics.BOTTOM);
					}
					else
					{
						renderer.drawString(graphics, getLabel(items[i]), x + slotWidth + offsetX, y + baseY - offsetY, Graphics.RIGHT | Graphics.BOTTOM);
					}
					break;
				}
				case 2:
				{
					if (anims[i] != null)
					{
						renderer.drawString(graphics, getLabel(items[i]), x + slotWidth / 2, y + baseY + anims[i].currentY() - offsetY, Graphics.HCENTER | Graphics.BOTTOM);
					}
					else
					{
						renderer.drawString(graphics, getLabel(items[i]), x + slotWidth / 2, y + baseY - offsetY, Graphics.HCENTER | Graphics.BOTTOM);
					}
					break;
				}
			}

			// Cleared only after the final position is drawn, so the last frame of the curve is
			// shown once.
			if (anims[i] != null && anims[i].isDone())
			{
				anims[i] = null;
			}
		}
	}
}
