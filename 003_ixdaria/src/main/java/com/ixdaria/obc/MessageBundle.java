/*
 * Package-private MessageResource subclass whose SEQUENCE_ID key is taken from nextSeq once, when
 * the class loads.
 */
package com.ixdaria.obc;

import java.util.Locale;

class MessageBundle extends MessageResource
{
    public static final String SEQUENCE_ID = nextSeq();

    public MessageBundle() {
        super();
    }

    public MessageBundle(String name) {
        super(name);
    }

    public MessageBundle(Locale locale) {
        super(locale);
    }
}
