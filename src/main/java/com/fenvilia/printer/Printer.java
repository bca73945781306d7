package com.fenvilia.printer;

/**
 * A printer model on the link. It builds the bytes that carry a smart card service's commands to
 * the reader; a model without a reader cannot be claimed by a smart card service.
 */
public abstract class Printer {

    /** Carries data (an APDU or a reader command) to the card reader. */
    public abstract byte[] wrapSmartCardData(byte[] data);

    /** Asks the reader for its status: error byte and card state bits. */
    public abstract byte[] getSmartCardStatusCommand();

    /** Tells the reader that the service releases it. */
    public abstract byte[] getSmartCardReleaseCommand();

    /** Sets the reader's mode (level). */
    public abstract byte[] getSmartCardModeCommand(int mode);

    /** Selects the session (slot) named by bit 31, 30 or 29 of flags; null if none or several. */
    public abstract byte[] getSmartCardSessionCommand(int flags);
}
