/**
 * Callbacks a TextDialog uses to report its chosen Command, place soft-key commands, request a
 * repaint and reach its views.
 */
public interface DialogHost {

    public void onDialogResult(TextDialog dialog, Command command);

    public void addCommand(int slot, Command command);

    public void invalidate();

    public Component getDialogContent(int id);

    public Component getDialogView(int id);

    public Component getMenu();
}
