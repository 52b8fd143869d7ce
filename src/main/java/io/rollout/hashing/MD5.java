package io.rollout.hashing;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * The first four bytes of the MD5 digest of the string's UTF-8 bytes, read as a big-endian int.
     */
    public static int hashAsInt(String value) {
        try {
            // UTF-8 is fixed, so a string hashes the same on every platform.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // The result can be negative. For example, "s1.u7" gives 0xf6114914, whose top bit is
            // set.
            return ByteBuffer.wrap(digest).getInt();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not reached in practice.
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
