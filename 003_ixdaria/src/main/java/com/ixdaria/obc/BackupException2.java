/*
 * ObcException subtype whose no-argument form takes its text from MessageBundle, while the
 * two-argument form also records a cause.
 */
package com.ixdaria.obc;

public class BackupException2
    extends ObcException
{
    private static final MessageBundle bundle = new MessageBundle();

    public BackupException2() {
        this(bundle.getMessage(MessageBundle.SEQUENCE_ID));
    }

    public BackupException2(String s) {
        super(s);
    }

    public BackupException2(String s, Throwable t) {
        super(s);
        initCause(t);
    }
}
