/**
 * SMS state shown by the main menu; busy stays false, since nothing here sends SMS.
 */
public final class SmsSender {
    public static boolean busy = false;
}
