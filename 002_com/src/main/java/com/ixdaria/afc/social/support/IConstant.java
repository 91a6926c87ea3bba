/*
 * Shares one SecureRandom and one Codec instance as interface constants.
 */
package com.ixdaria.afc.social.support;

import java.security.SecureRandom;

public interface IConstant
{
	public static final SecureRandom secureRandom = new SecureRandom();
	
	public static com.ixdaria.afc.codec.Codec codec = new com.ixdaria.afc.codec.Codec();
}
