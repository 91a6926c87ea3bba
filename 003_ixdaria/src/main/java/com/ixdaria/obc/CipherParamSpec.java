package com.ixdaria.obc;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters handed to a cipher engine at initialisation (e.g. an IV).
 */
public interface CipherParamSpec extends AlgorithmParameterSpec
{
}
