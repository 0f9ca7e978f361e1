/*
 * Hashes a string with fifty chained rounds of SHA-256. Each round appends a fixed suffix to the
 * previous result, hashes the bytes, and turns the digest into lowercase hex for the next round.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.belvevo.belvevoAdnet.common.AdComponent;

/**
 * SHA−256の処理を定義する
 * 
 */
public final class Sha256Hasher implements AdComponent {
    /**
     * Shared by all calls; digest() resets it after every round, so no input carries over between
     * rounds or calls.
     */
    private MessageDigest digest = null;


    public Sha256Hasher() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    public final String digestRepeatedly(String string) {
        String hash = string;
        for (int i = 0; i < 50; i++) {
            // getBytes() uses the platform's default charset, so non-ASCII input hashes by that
            // encoding.
            digest.update((hash + "YOUR_HASH_SALT").getBytes());
            hash = toHex(digest.digest());
        }
        return hash;
    }


    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte b : bytes) {
            // %02x turns each byte, negative ones included, into two lowercase hex digits, so a
            // 32-byte digest becomes 64 characters.
            ret.append(String.format("%02x", b));
        }
        return ret.toString();
    }
}
