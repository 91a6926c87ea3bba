package com.ixdaria.obc.core.bset.file;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This exception occurs when overwriting a file should be skipped.
//----------------------------------------------------------------------------

public class SkipOverwriteExpt extends FileTaskException {

    /**
     * Default message is the class name; unlike FileExpt subclasses, there is no cause-taking
     * constructor.
     */
    public SkipOverwriteExpt() {
        this("SkipOverwriteExpt");
    }

    public SkipOverwriteExpt(String message) {
        super(message);
    }

}
