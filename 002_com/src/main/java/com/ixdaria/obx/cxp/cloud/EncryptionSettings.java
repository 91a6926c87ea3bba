/*
 * Holds a backup set's encryption switch, algorithm, key hash and plain-text key, writes them to
 * and reads them from JSON, and compares them by value. Null for the hash or key means "not
 * known", and the JSON form keeps that apart from an empty string.
 */
package com.ixdaria.obx.cxp.cloud;

import org.json.JSONObject;

import java.util.Objects;

/**
 * Encryption settings of a backup set: whether data is encrypted, the algorithm, a hash of the
 * key (kept in the profile) and the plain-text key when the user or server supplied it.
 */
public class EncryptionSettings
{
	private boolean enabled = false;

	private String algorithm = "AES";

	private String keyHash = null;

	private String plainTextKey = null;

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public String getKeyHash()
	{
		return keyHash;
	}

	public void setKeyHash(String keyHash)
	{
		this.keyHash = keyHash;
	}

	public String getPlainTextKey()
	{
		return plainTextKey;
	}

	public void setPlainTextKey(String plainTextKey)
	{
		this.plainTextKey = plainTextKey;
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("enabled", enabled);
		o.put("algorithm", algorithm);
		// Null values are left out, so that the has() checks in fromJSON give null back after a
		// round trip.
		if (keyHash != null)
			o.put("keyHash", keyHash);
		if (plainTextKey != null)
			o.put("key", plainTextKey);
		return o;
	}

	public void fromJSON(JSONObject o)
	{
		// A null object keeps the current values; BackupSet.fromJSON passes a fresh instance, so a
		// set without "encryption" gets defaults.
		if (o == null)
		{
			return;
		}
		enabled = o.optBoolean("enabled", false);
		algorithm = o.optString("algorithm", "AES");
		keyHash = o.has("keyHash") ? o.getString("keyHash") : null;
		plainTextKey = o.has("key") ? o.getString("key") : null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof EncryptionSettings))
		{
			return false;
		}
		EncryptionSettings e = (EncryptionSettings) o;
		// The plain-text key counts, so the same hash with and without a known key compares
		// unequal; hashCode uses the same four fields.
		return enabled == e.enabled && Objects.equals(algorithm, e.algorithm) && Objects.equals(keyHash, e.keyHash)
				&& Objects.equals(plainTextKey, e.plainTextKey);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(enabled, algorithm, keyHash, plainTextKey);
	}
}
