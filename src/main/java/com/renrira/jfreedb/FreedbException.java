package com.renrira.jfreedb;

/**
 * Exception thrown when an unrecoverable error is found while accessing freedb.
 * This is an indication that the execution failed in such a way that the freedb
 * server will not do anything else with this instance.  Reconnection and re-execution
 * of the command is required.
 */
public class FreedbException extends Exception
{
    /** Constructor. */
    public FreedbException()
    {
    }

    /** Constructor.
     * @param pMessage The Exception message.
     */
    public FreedbException(String pMessage)
    {
        super(pMessage);
    }

    /** Constructor.
     * @param pMessage The Exception message.
     * @param pCause The cause of this Exception.
     */
    public FreedbException(String pMessage, Throwable pCause)
    {
        // The cause is kept so that getCause() reports the failure that ended this exchange with
        // the server.
        super(pMessage, pCause);
    }

    /** Constructor.
     * @param pCause The cause of this Exception.
     */
    public FreedbException(Throwable pCause)
    {
        // Without a message, getMessage() falls back to the cause's toString(), or null when the
        // cause is null.
        super(pCause);
    }

}
