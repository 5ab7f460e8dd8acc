package com.tordevo.cobepa.client.gen;

import java.nio.ByteBuffer;

/**
 * Class that contains convenience functions
 */
public class ConvenienceFunctions
{

    /**
     * Byte counts used by the int and double converters below.
     */
    public static final int INTBYTELENGTH = 4;
    
    public static final int DOUBLEBYTELENGTH = 8;
    
    /**
     * Copies the content from the source array to the destination array
     * @param src source array
     * @param length number of bytes to be copied
     * @param offsetSrc offset of bytes in source array
     * @param dst destination array
     * @param offsetDst offset bytes in destination array
     * @return true if copying was successful
     */
    public static boolean CopyBytesToBytes(byte[] src, int length, int offsetSrc, byte[] dst, int offsetDst)
    {
        // Returns false without copying anything if either range does not fit.
        boolean tmp_return = false;
        
        //check if we have enough space
        if ((src.length >= (length+offsetSrc))  && (dst.length >= (length+offsetDst)))
        {
            int dstidx = 0;
            for (int i=offsetSrc; i<(offsetSrc+length); ++i)
            {
                dst[dstidx+offsetDst] = src[i];
                ++dstidx;
            }
            tmp_return = true;
        }
        return tmp_return;
    }

    /**
     * Convert an integer to byte_array
     * @param in INT
     * @return byte_array of length 4
     */
    public static byte[] IntToByte(int in)
    {
        // Little-endian: 258 becomes {2, 1, 0, 0}. The shift is arithmetic, so -2 becomes {0xFE,
        // 0xFF, 0xFF, 0xFF}.
        byte[] result = new byte[INTBYTELENGTH];
        for (int b = 0; b < result.length; b++)
        {
            result[b] = (byte) (in & 255);
            in >>= 8;
        }
        return result;
    }

    /**
     * Convert an byte-array to int
     * @param in byte_array of length 4
     * @return in INT
     */
    public static int ByteToInt(byte[] in)
    {
        // Null gives 0. Arrays shorter than 4 bytes throw ArrayIndexOutOfBoundsException.
        int result = 0;
        if(in != null) 
        {
            for (int b = 0; b < INTBYTELENGTH; b++)
            {
                int tmp = in[b];
                // The top byte is left unmasked so its sign extends. {0xFE, 0xFF, 0xFF, 0xFF}
                // gives 254 + 65280 + 16711680 - 16777216 = -2.
                if (b < 3)
                {
                    tmp = tmp & 255;
                }
                tmp = tmp << (8 * b);
                result = result + tmp;
            }
        }
        return result;
    }

    /**
     * Convert an DOUBLE to byte_array
     * @param in DOUBLE
     * @return byte_array of length 8
     */
    public static byte[] DoubleToByte(double in)
    {
        byte[] result = new byte[DOUBLEBYTELENGTH];
        // ByteBuffer defaults to big-endian, so doubles use the opposite byte order from
        // IntToByte.
        ByteBuffer buf = ByteBuffer.wrap(result);
        buf.putDouble(in);
        return result;

    }

    /**
     * Convert an byte-array to double
     * @param array byte_array of length 8
     * @return in DOUBLE
     */
    public static double ByteToDouble(byte[] array)
    {
        double result = 0;

        if(array != null) 
        {
            ByteBuffer buf = ByteBuffer.wrap(array);
            // Reads the first 8 bytes. Longer arrays are accepted, and shorter ones throw.
            result = buf.getDouble(0);
        }
        return result;
    }
}
