/*
 * Server command built by buildCommand with the name SetProfile, carrying the encrypted password
 * bytes as the OTHERS binary parameter and SEND_REPORT as Y or N.
 */
package com.ixdaria.obcs;

public class SetProfileCommand extends ServerCommand {
    public SetProfileCommand(AppEnvironment env, String targetpath, String host, byte[] encryptedPwd, boolean isSendReport) {
        super(targetpath, host, env);
        this.setBinaryParameter("OTHERS", encryptedPwd);
        this.setParameter("SEND_REPORT", isSendReport ? "Y" : "N");
    }

    @Override
    public String getCommand() {
        return buildCommand("SetProfile".trim());
    }
}
