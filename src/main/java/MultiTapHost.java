/*
 * Lets MultiTapInput read a field's input mode, length limit and text, and write characters into
 * it; EditItem implements it and redraws its menu through showItems after each change.
 */
import java.util.Hashtable;

/**
 * The text field that MultiTapInput types into.
 */
public interface MultiTapHost {
    public int getInputMode();

    public void setInputMode(int inputMode);

    public Hashtable getCustomTable();

    public boolean isActive();

    public boolean isModeSwitchable();

    public String getText();

    public void appendChar(char c);

    public void replaceLastChar(char c);

    public int getMaxLength();
}
