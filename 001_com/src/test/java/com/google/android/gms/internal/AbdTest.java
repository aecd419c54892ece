/*
 * Checks that abd.ec with the key "Key" maps a fixed ASCII text to fixed bytes, and that a second
 * pass with that key restores the text.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AbdTest {
    @Test
    public void givesRc4OutputOnceAndTheInputBackTwice() {
        byte[] text = "Plaintext".getBytes(StandardCharsets.US_ASCII);
        byte[] expected = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        // Each call gets a copy, so text stays intact for the comparison even if the array passed
        // in is written over.
        assertArrayEquals(expected, abd.ec("Key", text.clone()));
        assertArrayEquals(text, abd.ec("Key", abd.ec("Key", text.clone())));
    }
}
