/**
 * An edit item whose command array holds the inherited binding in slot 0 and the clear command, id
 * 8, in slot 1, leaving other slots null, so maxCount must be at least 2.
 */
public final class EditCommandItem extends EditItem {

    public EditCommandItem(MenuItemListener listener, int action, String text) {
        super(listener, action, text);
    }

    public final Command[] createBindings(int maxCount) {
        Command commands[] = new Command[maxCount];
        commands[0] = binding;
        // 8 is the clear command
        commands[1] = new Command(8);
        return commands;
    }
}
