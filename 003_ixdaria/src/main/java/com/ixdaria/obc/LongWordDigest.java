/*
 * Hashes bytes in 64-bit words. Bytes gather in xBuf until eight form a big-endian word in W.
 * Every 16 words, processBlock expands the schedule and mixes it into H1..H8. finish pads with
 * 0x80 and zeros, then appends the 128-bit bit length split over W[14] and W[15]. reset must run
 * before reuse, and a subclass reads H1..H8 only after finish.
 */
package com.ixdaria.obc;

/**
 * The 64-bit word core of SHA-384 and SHA-512 (FIPS 180-4): message schedule, compression and
 * padding. Subclasses set the initial state words H1..H8 in reset() and output the words they need.
 */
public abstract class LongWordDigest extends CipherEngineBase
{
	/**
	 * These are the 80 round constants, one used in each round t of processBlock.
	 */
	private static final long[] K = {
		0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL, 0xe9b5dba58189dbbcL,
		0x3956c25bf348b538L, 0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L,
		0xd807aa98a3030242L, 0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L,
		0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L, 0xc19bf174cf692694L,
		0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L, 0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L,
		0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L,
		0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L,
		0xc6e00bf33da88fc2L, 0xd5a79147930aa725L, 0x06ca6351e003826fL, 0x142929670a0e6e70L,
		0x27b70a8546d22ffcL, 0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL,
		0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L, 0x92722c851482353bL,
		0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L, 0xc76c51a30654be30L,
		0xd192e819d6ef5218L, 0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
		0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L,
		0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L,
		0x748f82ee5defb2fcL, 0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
		0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L, 0xc67178f2e372532bL,
		0xca273eceea26619cL, 0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L,
		0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL,
		0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL, 0x431d67c49c100d4cL,
		0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL, 0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L,
	};

	/**
	 * These are the chaining state words. They are added to after every block, and after finish
	 * they hold the digest.
	 */
	protected long H1, H2, H3, H4, H5, H6, H7, H8;

	private final byte[] xBuf = new byte[8];
	private int xBufOff;
	/**
	 * byteCount1 counts message bytes. byteCount2 takes the high part of the bit length once
	 * adjustByteCounts carries into it.
	 */
	private long byteCount1;
	private long byteCount2;
	/**
	 * W holds the 16 message words of the current block, and processBlock extends it to the
	 * 80-word schedule. wOff counts the words filled so far.
	 */
	private final long[] W = new long[80];
	private int wOff;

	protected LongWordDigest()
	{
		// reset is overridable, so a subclass's reset runs here.
		reset();
	}

	public void update(byte in)
	{
		xBuf[xBufOff++] = in;
		if (xBufOff == xBuf.length)
		{
			processWord(xBuf, 0);
			xBufOff = 0;
		}
		byteCount1++;
	}

	@Override
	public void update(byte[] in, int inOff, int len)
	{
		// A partial word is completed byte by byte, then whole words go straight from the input,
		// then the rest waits in xBuf. For example, with xBufOff 5 and len 20: 3 bytes finish the
		// word, 16 go as two words, and 1 is buffered.
		while (xBufOff != 0 && len > 0)
		{
			update(in[inOff++]);
			len--;
		}
		while (len >= xBuf.length)
		{
			processWord(in, inOff);
			inOff += xBuf.length;
			len -= xBuf.length;
			byteCount1 += xBuf.length;
		}
		while (len > 0)
		{
			update(in[inOff++]);
			len--;
		}
	}

	/**
	 * Pads the message and processes the last block(s). The state words then hold the digest.
	 */
	protected void finish()
	{
		adjustByteCounts();
		// adjustByteCounts keeps byteCount1 below 2^61, so shifting left by 3 to get bits cannot
		// overflow. The bits carried away are already in byteCount2 as the high word.
		long lowBitLength = byteCount1 << 3;
		long hiBitLength = byteCount2;
		// The 0x80 marker byte comes first, then zeros until xBuf is empty, so the length starts
		// on a word boundary.
		update((byte) 128);
		while (xBufOff != 0)
		{
			update((byte) 0);
		}
		processLength(lowBitLength, hiBitLength);
		processBlock();
	}

	public void reset()
	{
		byteCount1 = 0;
		byteCount2 = 0;
		xBufOff = 0;
		for (int i = 0; i < xBuf.length; i++)
		{
			xBuf[i] = 0;
		}
		wOff = 0;
		for (int i = 0; i != W.length; i++)
		{
			W[i] = 0;
		}
	}

	/**
	 * Writes the word big-endian to out at offset.
	 */
	protected static void unpackWord(long word, byte[] out, int offset)
	{
		for (int i = 0; i < 8; i++)
		{
			// A shift of 56 comes first, so out[offset] gets the most significant byte.
			out[offset + i] = (byte) (word >>> (56 - 8 * i));
		}
	}

	private void processWord(byte[] in, int inOff)
	{
		long w = 0;
		for (int i = 0; i < 8; i++)
		{
			// Each byte is masked to 0..255 before being shifted in, so sign extension cannot set
			// high bits.
			w = (w << 8) | (in[inOff + i] & 0xffL);
		}
		W[wOff] = w;
		if (++wOff == 16)
		{
			processBlock();
		}
	}

	private void adjustByteCounts()
	{
		// Above 2^61 - 1 bytes, the top bits of the byte count become bits above 64 in the bit
		// length. They move into byteCount2, which is checked every block so byteCount1 never
		// overflows.
		if (byteCount1 > 0x1fffffffffffffffL)
		{
			byteCount2 += (byteCount1 >>> 61);
			byteCount1 &= 0x1fffffffffffffffL;
		}
	}

	private void processLength(long lowW, long hiW)
	{
		// With 15 or 16 words filled there is no room for the two length words. That block is
		// processed, and the length goes into a fresh, zero-filled block.
		if (wOff > 14)
		{
			processBlock();
		}
		W[14] = hiW;
		W[15] = lowW;
	}

	private void processBlock()
	{
		adjustByteCounts();
		for (int t = 16; t <= 79; t++)
		{
			W[t] = sigma1(W[t - 2]) + W[t - 7] + sigma0(W[t - 15]) + W[t - 16];
		}
		long a = H1, b = H2, c = H3, d = H4, e = H5, f = H6, g = H7, h = H8;
		for (int t = 0; t < 80; t++)
		{
			long t1 = h + sum1(e) + ((e & f) ^ (~e & g)) + K[t] + W[t];
			long t2 = sum0(a) + ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		H1 += a;
		H2 += b;
		H3 += c;
		H4 += d;
		H5 += e;
		H6 += f;
		H7 += g;
		H8 += h;
		// Clearing the 16 words lets padding rely on zeros in the unfilled words of the next
		// block.
		wOff = 0;
		for (int i = 0; i < 16; i++)
		{
			W[i] = 0;
		}
	}

	private static long sum0(long x)
	{
		return Long.rotateRight(x, 28) ^ Long.rotateRight(x, 34) ^ Long.rotateRight(x, 39);
	}

	private static long sum1(long x)
	{
		return Long.rotateRight(x, 14) ^ Long.rotateRight(x, 18) ^ Long.rotateRight(x, 41);
	}

	private static long sigma0(long x)
	{
		return Long.rotateRight(x, 1) ^ Long.rotateRight(x, 8) ^ (x >>> 7);
	}

	private static long sigma1(long x)
	{
		return Long.rotateRight(x, 19) ^ Long.rotateRight(x, 61) ^ (x >>> 6);
	}
}
