/*
 * Shared zero-length byte array for code that needs an empty byte result.
 */
package app.common;

public class ByteConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
}
