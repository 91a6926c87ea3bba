package com.ixdaria.obcs;

/**
 * The per backup set entry of the server configuration file:
 * retention, encryption and its key size, resumable flag and description.
 */
public class BackupSet
{
    private String description;
    private String encryption;
    private String resumableBackup;
    private String retention;
    private int keySize;

    public BackupSet(String description, String encryption, String resumableBackup, String retention, int keySize)
    {
        this.description = description;
        this.encryption = encryption;
        this.resumableBackup = resumableBackup;
        this.retention = retention;
        this.keySize = keySize;
    }

    public String getDescription() { return description; }

    public String getEncryption() { return encryption; }

    public String getResumableBackup() { return resumableBackup; }

    public String getRetention() { return retention; }

    public int getKeySize() { return keySize; }

    public boolean isDefaultKeySize()
    {
        return keySize == 128;
    }
}
