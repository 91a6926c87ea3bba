/*
 * Holds a backup set's encryption choices: key type, algorithm, mode, a stored key hash and a key
 * length. A new instance starts with key type NOENCRYPT, empty algorithm and mode, the hash of
 * empty text, and length 128. The five-argument constructor sets each value through its setter.
 * equals and clone both work over all five fields.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;

/**
 * This class contains encryption settings for backup set
 * 
 */
public class EncryptionSettings
{

	private String keyType = "NOENCRYPT";
	private String algorithm = "";
	private String mode = "";
	/**
	 * The key is kept only in hashed form, so the default is the hash of empty text, not empty
	 * text.
	 */
	private String hashKey = StringUtil.hash("");
	private int keyLength = 128;

	//--- Constructors --------------------------------------------------------

	public EncryptionSettings()
	{
	}

	public EncryptionSettings(String keyType, String algorithm, String mode, String hashKey, int keyLength)
	{
		setKeyType(keyType);
		setAlgorithm(algorithm);
		setMode(mode);
		// This calls setHashKey, not setHashKeyText, so the given value is stored as is and is not
		// hashed again. clone relies on this to carry the stored hash across.
		setHashKey(hashKey);
		setKeyLength(keyLength);
	}

	//--- Public instance methods ---------------------------------------------

	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof EncryptionSettings))
			{
			return false;
		}

		EncryptionSettings settings = (EncryptionSettings) obj;
		// All five fields must match, and only the stored hash is compared, never any plain key
		// text.
		return StringUtil.isEqual(keyType, settings.keyType) && StringUtil.isEqual(algorithm, settings.algorithm) && StringUtil.isEqual(mode, settings.mode) && StringUtil.isEqual(hashKey, settings.hashKey) && keyLength == settings.keyLength;
	}

	public Object clone()
	{
		return new EncryptionSettings(keyType, algorithm, mode, hashKey, keyLength);
	}

	public void setKeyType(String keyType)
	{
		this.keyType = keyType;
	}

	public String getKeyType()
	{
		return keyType;
	}

	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public String getMode()
	{
		return this.mode;
	}

	/**
	 * Hashes plain key text before storing it. Use setHashKey when the value is already a hash.
	 */
	public void setHashKeyText(String hashKey)
	{
		this.hashKey = StringUtil.hash(hashKey);
	}

	public void setHashKey(String hashKey)
	{
		this.hashKey = hashKey;
	}

	public String getHashKey()
	{
		return hashKey;
	}

	public void setKeyLength(int keyLength)
	{
		this.keyLength = keyLength;
	}

	public int getKeyLength()
	{
		return this.keyLength;
	}

	/** The names the profile check compares by: algorithm, key hash, mode and key length. */
	public String getDisplayName() { return algorithm; }
	public String getKey() { return hashKey; }
	public String getDomain() { return mode; }
	public int getType() { return keyLength; }

	//--- Overriden class methods --------------------------------------------

	/**
	 * Returns setting accordingly.
	 * 
	 * @return setting
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Encryption: ");
		sb.append("Key Type=");
		sb.append(this.keyType);
		sb.append(" Algorithmn=");
		sb.append(this.algorithm);
		sb.append(" Mode=");
		sb.append(this.mode);
		sb.append(" HashKey=");
		sb.append(this.hashKey);
		sb.append(" KeyLength=");
		sb.append(this.keyLength);
		return sb.toString();
	}
}
