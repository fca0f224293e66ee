/*
 * Decrypts hex-encoded RC4 ciphertext back into a string. decrypt turns the hex text into bytes,
 * and processStream XORs them with the keystream that initKeyState's key schedule prepares. Each
 * call builds a fresh 256-byte state table, so calls share no state.
 */
package io.belnetia.common.util;

import java.io.UnsupportedEncodingException;

public class Rc4Cipher {

    public static final String charsetName = com.a_2.a(new byte[]{}, "");

    // Decrypts a hex-encoded RC4 ciphertext with the given key
    public static String decrypt(String value, String key) {
        // A null value or key returns null rather than throwing.
        if (value == null || key == null) return null;

        final byte[] cipher = hexToBytes(value);
        // The decrypted bytes are turned into a String with the platform default charset.
        return new String(processStream(cipher, key));
    }

    private static byte[] initKeyState(String key) {
        byte[] keyBytes = key.getBytes();

        byte[] state = new byte[256];
        for (int i = 0; i < state.length; i++) {
            state[i] = (byte) i;
        }

        // An empty key returns null instead of a state table; the identity table built above is
        // discarded.
        if (keyBytes == null || keyBytes.length == 0) {
            return null;
        }

        int x = 0;
        int y = 0;

        for (int i = 0; i < 256; i++) {
            y = ((keyBytes[x] & 0xFF) + (state[i] & 0xFF) + y) & 0xFF;

            byte tmp = state[i];
            state[i] = state[y];
            state[y] = tmp;

            // The key index wraps around, so a 3-byte key is reused at i = 3, 6, 9 and so on.
            x = ++x % keyBytes.length;
        }
        return state;
    }

    private static byte[] hexToBytes(String value) {
        // Two characters make one byte, so an odd-length input drops its last character: "abc"
        // gives one byte.
        byte[] bytesToRead = new byte[value.length() / 2];
        byte[] bufferToRead = null;
        try {
            bufferToRead = value.getBytes(com.a_2.a(new byte[]{}, ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < bytesToRead.length; i++) {
            bytesToRead[i] = hexPairToByte(bufferToRead[i * 2], bufferToRead[i * 2 + 1]);
        }
        return bytesToRead;
    }

    /**
     * Each hex digit is decoded on its own; the high value is shifted four bits and XORed with the
     * low one, so high 3 and low 10 give 0x30 ^ 0x0A = 0x3A.
     */
    private static byte hexPairToByte(byte high, byte low) {
        return (byte) (
                (char) (
                    (char) Byte.decode(com.a_2.a(new byte[]{}, "") + new String(new byte[]{high})).byteValue() << 4
                ) ^ (char) (
                    Byte.decode(com.a_2.a(new byte[]{}, "") + new String(new byte[]{low})).byteValue()
                )
        );
    }

    private static byte[] processStream(byte[] message, String key) {
        final byte[] keyStream = initKeyState(key);

        byte[] result = new byte[message.length];
        int offset = 0;
        int index1 = 0;
        int index2 = 0;

        // The output always has the same length as the input, and the state table is permuted as
        // it goes.
        for (int i = 0; i < message.length; i++) {
            index1 = (index1 + 1) & 0xff;
            index2 = ((keyStream[index1] & 0xff) + index2) & 0xff;

            byte tmp = keyStream[index1];
            keyStream[index1] = keyStream[index2];
            keyStream[index2] = tmp;

            offset = ((keyStream[index1] & 0xFF) + (keyStream[index2] & 0xFF)) & 0xFF;

            result[i] = (byte) (message[i] ^ keyStream[offset]);
        }
        return result;
    }
}
