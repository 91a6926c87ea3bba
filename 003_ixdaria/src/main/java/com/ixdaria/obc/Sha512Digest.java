/*
 * SHA-512 on top of LongWordDigest, which holds the eight 64-bit state words; this class sets
 * their starting values and emits all of them.
 */
package com.ixdaria.obc;

public class Sha512Digest extends LongWordDigest
{
	public String getAlgorithm() 
	{
		return "SHA-512";
	}
	
	public int getDigestLength() 
	{
		return 64;
	}
	
	/**
	 * finish completes the pending input, the eight state words then fill 64 bytes from offset,
	 * and the reset lets the instance hash again.
	 */
	public int digestTo(byte[] out, int offset) 
	{
        finish();
        unpackWord(H1, out, offset);
        unpackWord(H2, out, offset + 8);
        unpackWord(H3, out, offset + 16);
        unpackWord(H4, out, offset + 24);
        unpackWord(H5, out, offset + 32);
        unpackWord(H6, out, offset + 40);
        unpackWord(H7, out, offset + 48);
        unpackWord(H8, out, offset + 56);
        reset();
        return 64;
    }
    
    @Override
    public void reset() 
    {
        // Starting words for SHA-512, written as signed longs; super.reset runs first so the
        // inherited state is cleared before they are set.
        super.reset();
        H1 = 7640891576956012808L;
        H2 = -4942790177534073029L;
        H3 = 4354685564936845355L;
        H4 = -6534734903238641935L;
        H5 = 5840696475078001361L;
        H6 = -7276294671716946913L;
        H7 = 2270897969802886507L;
        H8 = 6620516959819538809L;
    }
}
