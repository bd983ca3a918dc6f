/**
 * Pairs a command id with its text. The one-argument constructor looks the text up in
 * COMMAND_NAMES, so its id must be 0 to 8; the other constructor takes any text.
 */
public final class Command {
    public static final String[] COMMAND_NAMES = {
            "CMD_SELECT",
            "CMD_BACK",
            "CMD_EXIT",
            "CMD_EDIT_START",
            "CMD_EDIT_SAVE",
            "CMD_EDIT_CANCEL",
            "CMD_SWITCH_NEXT",
            "CMD_SWITCH_PREV",
            "CMD_EDIT_CLEAR"
    };
    /** command id */
    public int id;

    /** command text */
    public String name;

    public Command(int cmdId) {
        id = cmdId;
        name = COMMAND_NAMES[cmdId];
    }

    public Command(int cmdId, String customName) {
        id = cmdId;
        name = customName;
    }

}
