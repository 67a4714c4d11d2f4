package app.document;

/** ESC/POS commands for thermal printers. */
public class PrinterCommands {
    /** ESC @: initialise the printer (clears the buffer and resets modes). */
    public static final byte[] COMMAND_BYTES = {0x1B, 0x40};
}
