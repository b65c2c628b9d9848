package com.renrira.jfreedb;

/**
 * Simple container for a list of constants used fairly frequently through freedb commands.
 */
public interface FreedbConstants
{
    /** The String used as a terminator for freedb server results. */
    String TERMINATOR               = ".";

    /** The ResultCode char meaning the result will be some information. */
    char RC_INFO                    = '1';

    /** The ResultCode char meaning that the result was OK. */
    char RC_OK                      = '2';

    /** The ResultCode char meaning that the result is OK, and more to follow. */
    char RC_OK_CONT                 = '3';

    /** The ResultCode char meaning that the result was OK, but no more will follow. */
    char RC_OK_STOP                 = '4';

    /**
     * The ResultCode char meaning that an error occurred.  In most cases, this means that the execution failed
     * in such a way that the freedb server will not do anything else with this instance.  In these cases,
     * reconnect and start over.
     */
    char RC_ERROR                   = '5';

    /** The StatusCode char meaning that the server is ready to receive commands after the welcome logon. */
    char STATUS_READY               = '0';

    /** The StatusCode char meaning that more lines follow from the server, up to the terminator line. */
    char STATUS_MSC                 = '1';

    /** The StatusCode char meaning that the server waits for more lines from the client. */
    char STATUS_MCS                 = '2';

    /** The StatusCode char meaning that the server is closing the connection. */
    char STATUS_CLOSE               = '3';

    // /////////////////////
    // Commands
    // /////////////////////

    /** The command to obtain the message of the day. */
    String CMD_MOTD                 = "motd";
}
