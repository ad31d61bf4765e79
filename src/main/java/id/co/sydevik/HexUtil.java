/*
 * Renders bytes as hex; the 0xff mask makes (byte) 0xE2 print E2 rather than the sign-extended
 * FFFFFFE2.
 */
package id.co.sydevik;

public class HexUtil {

    /**
     * Upper-case hex, two digits per byte: {0xE2, 0x00, 0x34, 0x12} gives "E2003412".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
