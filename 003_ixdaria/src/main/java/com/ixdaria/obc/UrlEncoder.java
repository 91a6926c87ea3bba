/*
 * Percent-encodes text and bytes and decodes them back. encodeUtf8 feeds UTF-8 bytes to
 * encodeBytes, while decode returns raw bytes that the caller must turn back into text.
 */
package com.ixdaria.obc;

import java.io.UnsupportedEncodingException;

public class UrlEncoder
{
    public static final String encodeUtf8(String s)
    {
        // A null string encodes to an empty string rather than failing.
        if (s == null)
        {
            return "";
        }

        try
        {
            return encodeBytes(s.getBytes("UTF8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("UnsupportedEncodingException");
        }
    }

    public static final String encodeBytes(byte[] buffer)
    {
        StringBuffer encoded = new StringBuffer("");
        byte[] single = new byte[1];
        int escaped = 0;
        
        for (int i = 0; i< buffer.length; i++)
        {
            int value = buffer[i];
            
            // Bytes are signed, so 0x80 to 0xFF arrive negative; adding 256 maps them to 0 to 255,
            // e.g. -61 becomes 195 and is written as %c3.
            if (value < 0) value = value + 256;

            // Only ASCII digits and letters pass through unchanged, so '-', '.' and '_' are
            // escaped too, and a space becomes '+'.
            if (!((value >= 0x30 && value <= 0x39) || (value >= 0x61 && value <= 0x7A) || (value >= 0x41 && value <= 0x5A)))
            {
                if (value == 0x20)
                {
                    encoded.append("+");
                }
                else
                { 
                    // Values below 16 get a leading zero to keep two hex digits, e.g. a newline
                    // (10) becomes %0a; the hex is lowercase.
                    if (value < 0x10)
                    {
                        encoded.append( "%0" + Integer.toHexString(value));
                    }
                    else
                    {    
                        encoded.append( "%" + Integer.toHexString(value));
                    }
                    escaped ++;
                }
            }
            else
            {    
                single[0] = buffer[i];
                encoded.append(new String(single));
            }
        }

        return encoded.toString();
    }

    public static final byte[] decode(String in)
    {
        if (in == null)
        {
            return new byte[0];
        }

        // The input is converted to bytes with the platform default charset before decoding.
        byte[] buffer = in.getBytes();
        byte[] generated = new byte[buffer.length];

        int j = 0;

        for (int i = 0; i< buffer.length; i++)
        {
            byte temp = buffer[i];
            
            if (temp == '%')
            {
                try
                {
                    // The two characters after '%' are read as hex, e.g. %41 gives 65; a bad or
                    // cut-off escape returns the whole input's bytes undecoded.
                    generated[j] = (byte) Integer.parseInt(new String(buffer, i+1, 2).toUpperCase(), 16);
                    i += 2;
                }
                catch (NumberFormatException e)
                {
                    return buffer;
                }
                catch (IndexOutOfBoundsException e)
                {
                    return buffer;
                }
            }
            else if (temp == '+')
            {
                generated[j] = ' ';
            }
            else
            {
                generated[j] = temp;
            }
            
            j++;
        }

        // Escapes shrink the output, so only the first j bytes are kept; for example, "a%20b"
        // yields three bytes.
        byte[] result = new byte[j];
        System.arraycopy(generated, 0, result, 0, j);

        return result;
    }
}
