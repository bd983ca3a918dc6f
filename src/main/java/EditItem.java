/*
 * Holds a menu item's text value and edits it one character at a time on behalf of the
 * MultiTapInput created on itself as host. Which soft-key commands are bound depends on the
 * editing flag. onBindingSet copies the text before editing starts and puts that copy back on
 * cancel. Each text change redraws the owning menu when there is one.
 */
import java.util.Hashtable;

/**
 * Editable text item: the value is typed with the multi-tap keys while editing.
 */
public class EditItem extends MenuLink implements MultiTapHost {
    public String text = null;
    public String savedText = null;
    public MultiTapInput input = null;
    public boolean editing = false;
    public boolean modeSwitchable = false;
    public int inputMode = 1;
    public int maxLength = 12;
    // Command ids are indexes into Command.COMMAND_NAMES
    public Command startCommand = new Command(3);
    public Command saveCommand = new Command(4);
    public Command cancelCommand = new Command(5);

    public Command clearCommand = new Command(8);

    public EditItem(MenuItemListener listener, int action, String text) {
        super(listener, action, text);
        // Text starts empty; the constructor's text argument goes only to MenuLink.
        this.text = "";

        input = new MultiTapInput(this);
    }

    public final void appendChar(char c) {
        StringBuffer buf = new StringBuffer(text);
        buf.append(c);
        text = buf.toString();
        if (owner != null) {
            owner.showItems();
        }
    }

    /**
     * Swaps the final character in place, so "ab" with 'x' becomes "ax"; on empty text nothing is
     * added.
     */
    public final void replaceLastChar(char c) {
        if (text.length() == 0) {
            return;
        }
        StringBuffer buf = new StringBuffer(text);
        buf.deleteCharAt(buf.length() - 1);
        text = buf.append(c).toString();
        if (owner != null) {
            owner.showItems();
        }
    }

    public final void deleteLast() {
        if (text.length() == 0) {
            return;
        }
        StringBuffer buf = new StringBuffer(text);
        buf.deleteCharAt(buf.length() - 1);
        text = buf.toString();
        if (owner != null) {
            owner.showItems();
        }
    }

    public final String getText() {
        return text;
    }

    public final int getInputMode() {
        return inputMode;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * dismiss runs only after a real change of state, and editing cannot start while the owner is
     * not selectable.
     */
    public final void setEditing(boolean e) {
        if (e == editing) {
            return;
        }
        if (e && !owner.isSelectable()) {
            return;
        }
        this.editing = e;
        dismiss();
    }

    /**
     * Unset slots stay null, and maxCount must be at least 2 while editing. While editing, a
     * maxCount of 3 gives cancel, clear and save in slots 0 to 2, and a maxCount of 2 gives save
     * and clear.
     */
    public Command[] createBindings(int maxCount) {
        Command commands[] = new Command[maxCount];

        if (!editing) {
            commands[0] = startCommand;
        } else {
            // Put save and cancel commands for editing item
            if (maxCount > 2) {
                commands[0] = cancelCommand;
                commands[2] = saveCommand;
            } else {
                commands[0] = saveCommand;
            }

            // Put clear command (if editing in progress)
            commands[1] = clearCommand;
        }

        return commands;
    }

    /**
     * Cases 3, 4, 5 and 8 are the ids of the four Command fields; other ids only reach the
     * superclass. Clear removes one character per press.
     */
    public final void onBindingSet(Command command) {
        super.onBindingSet(command);
        switch (command.id) {
            case 3:
                savedText = text;
                setEditing(true);
                break;
            case 4:
                setEditing(false);
                break;
            case 5:
                text = savedText;
                setEditing(false);
                break;
            case 8:
                if (editing) {
                    deleteLast();
                }
                break;
        }
    }

    public final void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }

    public final boolean isModeSwitchable() {
        return modeSwitchable;
    }

    public final boolean isActive() {
        return editing;
    }

    public final Hashtable getCustomTable() {
        return null;
    }
}
