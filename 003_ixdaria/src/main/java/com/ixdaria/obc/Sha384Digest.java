/*
 * SHA-384 on top of LongWordDigest; it differs from Sha512Digest only in its starting words and in
 * emitting six of the eight 64-bit state words.
 */
package com.ixdaria.obc;

public class Sha384Digest extends LongWordDigest 
{
	public String getAlgorithm() 
	{
		return "SHA-384";
	}

    public int getDigestLength() 
    {
		return 48;
	}

    /**
     * Writes six words at 8-byte steps, 48 bytes in all, so out needs room up to offset + 48; the
     * reset afterwards readies the object for a new message.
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
        reset();
        return 48;
    }

    @Override
    public void reset() 
    {
        super.reset();
        H1 = -3766243637369397544L;
        H2 = 7105036623409894663L;
        H3 = -7973340178411365097L;
        H4 = 1526699215303891257L;
        H5 = 7436329637833083697L;
        H6 = -8163818279084223215L;
        H7 = -2662702644619276377L;
        H8 = 5167115440072839076L;
    }
}
