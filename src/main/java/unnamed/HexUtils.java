package unnamed;

/**
 * Writes bytes as upper-case hexadecimal text, two digits a byte.
 */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
