package com.google.android.gms.internal;

public class abd {
    /**
     * Encrypts or decrypts in place, since applying the same key twice restores the input. Returns
     * the same array. An empty key makes the modulo throw ArithmeticException.
     */
    public static byte[] ec(String key, byte[] dataBytes) {
        byte[] keyBytes = key.getBytes();
        byte[] seedBytes = new byte[256];
        int i, j, targetByteCur, seedTemp, seed, seedCur1 = 0, seedCur2 = 0;
        for (i = 0; i < 256; i++)
            seedBytes[i] = (byte) i;
        // Masking with 0xff keeps j in 0..255 even when the signed byte values are negative.
        for (i = 0, j = 0; i < 256; i++) {
            j += seedBytes[i] + keyBytes[i % keyBytes.length];
            j &= 0xff;
            seedTemp = seedBytes[i];
            seedBytes[i] = seedBytes[j];
            seedBytes[j] = (byte) seedTemp;
        }
        for (targetByteCur = 0; targetByteCur < dataBytes.length; targetByteCur++) {
            seedCur1 = (seedCur1 + 1) & 0xff;
            seedCur2 += seedBytes[seedCur1];
            seedCur2 &= 0xff;
            seedTemp = seedBytes[seedCur1];
            seedBytes[seedCur1] = seedBytes[seedCur2];
            seedBytes[seedCur2] = (byte) seedTemp;
            // The sum is masked to 0..255 before indexing.
            seed = seedBytes[seedBytes[seedCur1] + seedTemp & 0xff];
            dataBytes[targetByteCur] ^= seed;
        }
        return dataBytes;
    }
}
