/*
 * Holds the cipher algorithm, mode, padding, key size, compression name, an alternate-stream
 * switch, a passphrase, and the two salt bytes and iteration count used to stretch that
 * passphrase. It turns these settings into initialised cipher objects and layered input streams.
 * The settings round-trip through one decimal long via encodeFlags and decodeFlags, each choice in
 * its own bit range. doEncrypt hashes the passphrase with the salt and iteration count to produce
 * key bytes, and in CBC mode a second hash of that key supplies the IV. Per-file ciphers instead
 * hash the file name and build their IV from a byte offset.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;

public class CryptoSettings {

  /**
   * Shared by every instance; it is created once in the static block and only fills the two salt
   * bytes in the full constructor.
   */
  private static Random random;
  private String key = "";
  private String algorithm = "";
  private String mode = "";
  private String padding = "";
  /**
   * Salt appended to the passphrase before hashing; encodeFlags packs iv[0] into bits 16-23 and
   * iv[1] into bits 24-31.
   */
  private byte[] iv = { 0, 0 };
  /**
   * Number of times the passphrase-plus-salt buffer is fed to the digest, where zero switches
   * doEncrypt to a single 128-bit hash. The flags keep twelve bits for it, bits 32-43, so only 0
   * to 4095 round-trip.
   */
  private int iterations = 0;
  /**
   * Selects the digest engine: 128, 256 or 512. Any other value falls back to the 128-bit engine
   * in doEncrypt and in the CBC IV hash, and encodeFlags sets no key-size bit for it.
   */
  private int keySize = 128;
  private boolean alternate = false;
  private String compression = "GzipDefaultCompression";

  static {
    // Registers CryptoProvider with the Java security providers once per class load, before any
    // cipher is looked up.
    Security.addProvider(new CryptoProvider());
    random = new SecureRandom();
  }

  public CryptoSettings() {
    // An empty algorithm means isNoCipher is true, so an instance built here encrypts nothing
    // until an algorithm is set.
    this("", "", "ECB", "PKCS7Padding");
  }

  public CryptoSettings(String key, String algorithm, String mode, String padding) {
    this(key, algorithm, mode, padding, 128);
  }

  public CryptoSettings(String key, String algorithm, String mode, String padding, int keySize) {
    this(key, algorithm, mode, padding, keySize, false);
  }

  public CryptoSettings(String key, String algorithm, String mode, String padding, int keySize, boolean alternate) {
    this(key, keySize, algorithm, mode, padding, "GzipDefaultCompression", alternate);
  }

  /**
   * Every other constructor ends here. Each instance gets two fresh random salt bytes, replacing
   * the default {0, 0}.
   */
  public CryptoSettings(String key, int keySize, String algorithm, String mode, String padding, String compression, boolean alternate) {
    this.key = key;
    this.keySize = keySize;
    this.algorithm = algorithm;
    this.mode = mode;
    this.padding = padding;
    this.compression = compression;
    this.alternate = alternate;
    this.iv = new byte[2];
    random.nextBytes(iv);
    // Gives a count from 16 to 31 taken from the clock's low four bits; a millisecond value ending
    // in binary 0101 gives 21.
    this.iterations = 16 + (int)(System.currentTimeMillis() & 15);
  }

  public String getKey(){
    return key;
  }

  public void setKey(String newKey){
    key = newKey;
  }

  public String getAlgorithm(){
    return algorithm;
  }

  public void setAlgorithm(String newAlgorithm){
    algorithm = newAlgorithm;
  }

  public String getMode(){
    return mode;
  }

  public void setMode(String newMode){
    mode = newMode;
  }

  public String getPadding(){
    return padding;
  }

  public void setPadding(String newPadding){
    padding = newPadding;
  }

  public boolean is128Bit(){
    return 128 == keySize;
  }

  public String getKeySizeText(){
    return Integer.toString(keySize);
  }

  /** The names the profile check compares by: algorithm, mode and key size. */
  public String getDisplayName(){ return getAlgorithm(); }
  public String getDomain(){ return getMode(); }
  public String getType(){ return getKeySizeText(); }

  public int getKeySize(){
    return keySize;
  }

  /**
   * Integer.parseInt throws NumberFormatException on non-numeric text, and the parsed value is
   * stored without a range check.
   */
  public void setKeySize(String newKeySize){
    this.keySize = Integer.parseInt(newKeySize);
  }

  /**
   * Each call uses a fresh digest object, hashes the whole input in one pass and returns a buffer
   * exactly as long as that digest.
   */
  private byte[] process512(byte[] input) {
    final Sha512Digest sha = new Sha512Digest();
    final byte[] result = new byte[sha.getDigestLength()];
    sha.update(input, 0, input.length);
    sha.digestTo(result, 0);
    return result;
  }

  /**
   * Same single-pass pattern with the 256-bit engine; createEncryptor and createDecryptor use it
   * to turn a file name into key bytes.
   */
  private byte[] process256(byte[] input) {
    final CipherEngine256 sha = new CipherEngine256();
    final byte[] result = new byte[sha.getDigestLength()];
    sha.update(input, 0, input.length);
    sha.digestTo(result, 0);
    return result;
  }

  /**
   * Same single-pass pattern with the 128-bit engine; it is also the fallback for unknown key
   * sizes.
   */
  private byte[] process128(byte[] input) {
    final CipherEngine128 sha = new CipherEngine128();
    final byte[] result = new byte[sha.getDigestLength()];
    sha.update(input, 0, input.length);
    sha.digestTo(result, 0);
    return result;
  }

  /**
   * Derives key bytes from the stored passphrase with this instance's salt, iteration count and
   * key size.
   */
  public byte[] encryptString(String input){
    return doEncrypt(input, iv, iterations, keySize);
  }

  /**
   * Picks the engine by key size, with unknown sizes falling back to 128. With a positive count it
   * appends the salt to the UTF-8 passphrase bytes and feeds that same buffer to one digest that
   * many times, finishing it once. For example, passphrase "ab", salt {1, 2} and 20 iterations
   * hash a 4-byte buffer 20 times in a row.
   */
  private byte[] doEncrypt(String input, byte[] iv, int iterations, int keySize){
    CipherEngineBase sha;

    if(keySize == 128){
      sha = new CipherEngine128();
    }
    else if(keySize == 256){
      sha = new CipherEngine256();
    }
    else if(keySize == 512){
      sha = new Sha512Digest();
    }
    else {
      sha = new CipherEngine128();
    }

    // The platform-default bytes are kept only if UTF-8 is reported unsupported; that exception is
    // printed, not thrown.
    byte[] inputBytes = input.getBytes();
    try {
      inputBytes = input.getBytes("UTF8");
    }
    catch(UnsupportedEncodingException e2) {
      e2.printStackTrace();
    }

    // If no iterations then just hash it.
    if(iterations == 0){

      // This branch ignores both salt and key size, so the result is always the 128-bit engine's
      // digest.
      return process128(inputBytes);
    }
    else {
      byte[] inputIv = new byte[inputBytes.length + iv.length];
      System.arraycopy(inputBytes, 0, inputIv, 0, inputBytes.length);
      System.arraycopy(iv, 0, inputIv, inputBytes.length, iv.length);
      for(int i = 0; i < iterations; i++){

        sha.update(inputIv, 0, inputIv.length);
      }
      byte[] result = new byte[sha.getDigestLength()];
      sha.digestTo(result, 0);
      return result;
    }
  }

  /**
   * Returns null when no algorithm is set, so callers must handle a missing cipher. The key is a
   * 256-bit hash of the file name's platform-default bytes.
   */
  public CipherWrapper createEncryptor(String fileName, long offset) throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException {
    if(isNoCipher()) {
      return null;
    }
    byte[] fileNameKey = process256(fileName.getBytes());
    KeyParam dataKey = new KeyParam(fileNameKey, algorithm);
    // The transformation text is algorithm/mode/padding, for example "AES/CBC/PKCS7Padding",
    // requested from provider "BC".
    CipherWrapper c = CipherWrapper.getInstance(algorithm + "/" + mode + "/" + padding, "BC");
    byte[] addr = new byte[16];
    byte[] offsetBytes = ByteUtil.toBytes(offset);
    // The second pass rewrites indexes 1 to 8. The array ends up with offsetBytes[0] at index 0,
    // offsetBytes[0..7] at indexes 1 to 8, and zeros after that. Only the first getBlockSize()
    // bytes become the IV.
    for(int i = 0; i < 2; ++i){
      for(int j = 0; j < 8; ++j){
        addr[i + j] = offsetBytes[j];
      }
    }
    c.init(Cipher.ENCRYPT_MODE, dataKey, new IvParam(addr, 0, c.getBlockSize()));

    return c;
  }

  /**
   * Encrypting cipher keyed by the stretched passphrase. In CBC mode the IV is a further hash of
   * that key, chosen by key size with the same 128 fallback and cut to the cipher's block size;
   * other modes get no IV. createReader hands this cipher to CipherInputStream.
   */
  public CipherWrapper createKeyEncryptor() throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException {
    if(isNoCipher()) {
      return null;
    }
    byte[] keyKey = encryptString(key);
    KeyParam keyKeyParam = new KeyParam(keyKey, algorithm);
    CipherWrapper c = CipherWrapper.getInstance(algorithm + "/" + mode + "/" + padding, "BC");
    if("CBC".equals(mode)){
      byte[] hash;
      if(keySize == 128){
        hash = process128(keyKey);
      }
      else if(keySize == 256){
        hash = process256(keyKey);
      }
      else if(keySize == 512){
        hash = process512(keyKey);
      }
      else {
        hash = process128(keyKey);
      }
      c.init(Cipher.ENCRYPT_MODE, keyKeyParam, new IvParam(hash, 0, c.getBlockSize()));
    }
    else {
      c.init(Cipher.ENCRYPT_MODE, keyKeyParam);
    }

    return c;
  }

  /**
   * Decrypting twin of createKeyEncryptor. It derives the identical key and CBC IV from the same
   * fields, and wrapInputStream wraps it in a CipherStream.
   */
  public CipherWrapper createDecryptor() throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException {
    if(isNoCipher()) {
      return null;
    }
    byte[] keyKey = doEncrypt(key, iv, iterations, keySize);
    KeyParam keyKeyParam = new KeyParam(keyKey, algorithm);
    CipherWrapper c = CipherWrapper.getInstance(algorithm + "/" + mode + "/" + padding, "BC");
    if("CBC".equals(mode)){
      byte[] hash;
      if(keySize == 128){
        hash = process128(keyKey);
      }
      else if(keySize == 256){
        hash = process256(keyKey);
      }
      else if(keySize == 512){
        hash = process512(keyKey);
      }
      else {
        hash = process128(keyKey);
      }
      c.init(Cipher.DECRYPT_MODE, keyKeyParam, new IvParam(hash, 0, c.getBlockSize()));
    }
    else {
      c.init(Cipher.DECRYPT_MODE, keyKeyParam);
    }

    return c;
  }

  /**
   * Decrypting twin of createEncryptor with the same file-name key and offset IV layout, so it
   * must get the same name and offset used when encrypting.
   */
  public CipherWrapper createDecryptor(String fileName, long offset) throws CryptoException, CryptoInitException, InvalidKeyException, NoSuchAlgorithmException {
    if(isNoCipher()) {
      return null;
    }
    byte[] fileNameKey = process256(fileName.getBytes());
    KeyParam dataKey = new KeyParam(fileNameKey, algorithm);
    CipherWrapper c = CipherWrapper.getInstance(algorithm + "/" + mode + "/" + padding, "BC");
    byte[] addr = new byte[16];
    byte[] offsetBytes = ByteUtil.toBytes(offset);
    for(int i = 0; i < 2; ++i){
      for(int j = 0; j < 8; ++j){
        addr[i + j] = offsetBytes[j];
      }
    }
    c.init(Cipher.DECRYPT_MODE, dataKey, new IvParam(addr, 0, c.getBlockSize()));

    return c;
  }

  /**
   * Inverse of encodeFlags: it parses decimal text, throwing NumberFormatException on bad input. A
   * group with none of its bits set leaves its field unchanged; with neither 0x100 nor 0x200 set,
   * the mode keeps its old value. Salt and iterations are always overwritten.
   */
  public void decodeFlags(String flagsString) {
    long flags = Long.parseLong(flagsString);
    // Tested in the order Twofish, Blowfish, DESede, AES, IDEA and then the no-cipher bit 0x1, so
    // the first match wins when several bits are set.
    if((flags & 0x0000000000000002L) != 0L) {
      setAlgorithm("Twofish");
    }
    else if((flags & 0x0000000000000004L) != 0L) {
      setAlgorithm("Blowfish");
    }
    else if((flags & 0x0000000000000008L) != 0L) {
      setAlgorithm("DESede");
    }
    else if((flags & 0x0000000000000010L) != 0L) {
      setAlgorithm("AES");
    }
    else if((flags & 0x0000000000000020L) != 0L) {
      setAlgorithm("IDEA");
    }
    else if((flags & 0x0000000000000001L) != 0L) {
      setAlgorithm("");
    }
    if((flags & 0x0000000000000100L) != 0L) {
      setMode("ECB");
    }
    else if((flags & 0x0000000000000200L) != 0L) {
      setMode("CBC");
    }
    if((flags & 0x0000000000001000L) != 0L) {
      setPadding("NoPadding");
    }
    else if((flags & 0x0000000000002000L) != 0L) {
      setPadding("PKCS7Padding");
    }
    // Writes into the existing iv array; for example, flags 0x12340000 gives iv[0] = 0x34 and
    // iv[1] = 0x12.
    long tmpIv = (flags & 0x00000000ffff0000L);
    this.iv[0] = (byte)((tmpIv >>> 16) & 0x00000000000000ffL);
    this.iv[1] = (byte)((tmpIv >>> 24) & 0x00000000000000ffL);
    this.iterations = (int)((flags & 0x00000fff00000000L) >>> 32);
    if((flags & 0x0000100000000000L) != 0L) {
      this.keySize = 128;
    }
    else if((flags & 0x0000200000000000L) != 0L) {
      this.keySize = 256;
    }
    else if((flags & 0x0000400000000000L) != 0L) {
      this.keySize = 512;
    }
    // Only ever sets the flag, so a missing bit leaves an earlier true in place.
    if((flags & 0x0001000000000000L) != 0L) {
      alternate = true;
    }
    if((flags & 0x0004000000000000L) != 0L) {
      setCompression("GzipDefaultCompression");
    }
    else if((flags & 0x0008000000000000L) != 0L) {
      setCompression("GzipBestSpeedCompression");
    }
    else if((flags & 0x0002000000000000L) != 0L) {
      setCompression("");
    }
  }

  /** The text a backup file records for how it was encrypted and compressed (see encodeFlags). */
  public String getCryptoType() {
    return encodeFlags();
  }

  /**
   * Packs the settings into a long returned as decimal text. Algorithm takes bits 0-5, mode 8-9,
   * padding 12-13, salt 16-31, iterations from bit 32, key size 44-46, alternate 48 and
   * compression 49-51, and unrecognised names add no bit. AES, CBC, PKCS7Padding, salt {0, 0}, 16
   * iterations, 128 bits and default gzip give 0x0004101000002210.
   */
  public String encodeFlags() {
    long flags = 0L;
    if("Twofish".equals(algorithm)) {
      flags += 0x0000000000000002L;
    }
    else if("Blowfish".equals(algorithm)) {
      flags += 0x0000000000000004L;
    }
    else if("DESede".equals(algorithm)) {
      flags += 0x0000000000000008L;
    }
    else if("AES".equals(algorithm)) {
      flags += 0x0000000000000010L;
    }
    else if("IDEA".equals(algorithm)) {
      flags += 0x0000000000000020L;
    }
    else if("".equals(algorithm)) {
      flags += 0x0000000000000001L;
    }
    if("ECB".equals(mode)) {
      flags += 0x0000000000000100L;
    }
    else if("CBC".equals(mode)) {
      flags += 0x0000000000000200L;
    }
    if("NoPadding".equals(padding)) {
      flags += 0x0000000000001000L;
    }
    else if("PKCS7Padding".equals(padding)) {
      flags += 0x0000000000002000L;
    }
    // A negative byte is stored as its unsigned value; iv[0] = -1 contributes 255 << 16.
    if(iv[0] < 0) {
      flags += ((long)(256 + iv[0]) << 16L);
    }
    else {
      flags += ((long)iv[0] << 16L);
    }
    if(iv[1] < 0) {
      flags += ((long)(256 + iv[1]) << 24L);
    }
    else {
      flags += ((long)iv[1] << 24L);
    }
    flags += ((long)iterations << 32L);
    if(keySize == 128) {
      flags += 0x0000100000000000L;
    }
    else if(keySize == 256) {
      flags += 0x0000200000000000L;
    }
    else if(keySize == 512) {
      flags += 0x0000400000000000L;
    }
    if (alternate) {
      flags += 0x0001000000000000L;
    }
    if("GzipDefaultCompression".equals(compression)) {
      flags += 0x0004000000000000L;
    } else
    if("GzipBestSpeedCompression".equals(compression)) {
      flags += 0x0008000000000000L;
    } else
    if("".equals(compression)) {
      flags += 0x0002000000000000L;
    }
    return Long.toString(flags);
  }

  @Override
  public String toString() {
    return "Crypto";
  }

  public void setAlternate(boolean alternate) {
    this.alternate = alternate;
  }

  public boolean isAlternate() {
    return this.alternate;
  }

  public String getCompression() {
    return compression;
  }

  public void setCompression(String compression) {
    this.compression = compression;
  }

  /**
   * An empty algorithm name means no encryption: the cipher factories return null and both stream
   * builders leave out the cipher layer.
   */
  public boolean isNoCipher() {
    return "".equals(algorithm);
  }

  public boolean isNoCompression() {
    return "".equals(compression);
  }

  /**
   * Starts from the default constructor and then overwrites every field, so its random salt is
   * discarded. The iv array is cloned so the copies do not share it, while the strings are shared.
   */
  public Object clone() {
    CryptoSettings r = new CryptoSettings();
    r.key = this.key;
    r.keySize = this.keySize;
    r.algorithm = this.algorithm;
    r.mode = this.mode;
    r.padding = this.padding;
    r.iv = (byte[])(this.iv.clone());
    r.iterations = this.iterations;
    r.compression = this.compression;
    r.alternate = this.alternate;

    return r;
  }

  /**
   * Compares all nine settings fields, with iv compared by content through Arrays.equals.
   */
  public boolean equals(Object o){
    if ((o != null) && (o instanceof CryptoSettings)){
      CryptoSettings rhs = (CryptoSettings) o;
      return  StringUtil.isEqual(this.key, rhs.key) &&
              this.keySize == rhs.keySize &&
              StringUtil.isEqual(this.algorithm, rhs.algorithm) &&
              StringUtil.isEqual(this.mode, rhs.mode) &&
              StringUtil.isEqual(this.padding, rhs.padding) &&
              Arrays.equals(this.iv, rhs.iv) &&
              this.iterations == rhs.iterations &&
              StringUtil.isEqual(this.compression, rhs.compression) &&
              this.alternate == rhs.alternate;
    }
    return false;
  }

  /**
   * All four strings are empty, so isNoCipher is true. Key size 128 and gzip compression still
   * come from the chained constructors, so isNoCompression is false.
   */
  public static CryptoSettings createEmpty(){
    return new CryptoSettings("", "", "", "");
  }

  /**
   * Picks one reader in priority order: the alternate reader, then a cipher reader fed
   * createKeyEncryptor's cipher, then a compressed reader. A plain reader is used only when both
   * algorithm and compression are empty. Every branch builds a new stream, so the result is not
   * null.
   */
  public EncryptedStream createReader(InputStream inStream, long manifestBlockOffset) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException{
    EncryptedStream resultStream = null;

    if(isAlternate()){
      resultStream = new KeyedDecryptingStream(inStream, this, manifestBlockOffset);
    }
    else {
      if(!isNoCipher()){
        resultStream = new CipherInputStream(inStream, createKeyEncryptor(), manifestBlockOffset, getCompression());
      }
      else {
        if(!isNoCompression()){
          resultStream = new CompressedInputReader(inStream, manifestBlockOffset, getCompression());
        }
        else {
          resultStream = new PlainInputStream(inStream, manifestBlockOffset);
        }
      }
    }

    return resultStream;
  }

  public InputStream wrapInputStream(InputStream input) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException{
    // Uses a 65536-byte buffer.
    return wrapInputStream(input, 65536);
  }

  /**
   * Adds a buffer unless the input is already a BufferedInputStream or PreBufferedInputStream. It
   * then adds either a single AlternateInputStream, or a decrypting CipherStream and then a
   * DecodingInputStream, each rebuffered to bufferSize. Because the cipher layer sits below the
   * decoding layer, bytes are decrypted before they are decoded.
   */
  public InputStream wrapInputStream(InputStream in, int bufferSize) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException{
    InputStream result = in;

    if(!((in instanceof BufferedInputStream) || (in instanceof PreBufferedInputStream))){
      result = new BufferedInputStream(result, bufferSize);
    }

    if(isAlternate()){
      result = new AlternateInputStream(result, this);
    }
    else {
      if(!isNoCipher()){
        InputStream cipherStream = new CipherStream(result, createDecryptor());
        result = new BufferedInputStream(cipherStream, bufferSize);
      }

      if(!isNoCompression()){
        InputStream decodedStream = new DecodingInputStream(result);
        result = new BufferedInputStream(decodedStream, bufferSize);
      }
    }

    return result;
  }
}
