/*
 * Converts bytes to and from Base64 text that uses the A–Z, a–z, 0–9, '+' and '/' alphabet with
 * '=' padding. A static initializer builds both lookup tables: decodeTable maps an ASCII code to
 * its 6-bit value, and encodeTable maps a 6-bit value back to its character. encode turns each 3
 * input bytes into 4 characters and pads a 1- or 2-byte tail with "==" or "=". decode strips
 * spaces, tabs, CR and LF, checks the length and every character, and returns null on malformed
 * input.
 */
package com.sy.check.plugin.device;

public final class Base64Codec {

    /**
     * Entries for characters outside the alphabet stay -1, including '='; isValidChar relies on
     * this.
     */
    public static final byte[] decodeTable = new byte[0x80];
    public static final char[] encodeTable = new char[0x40];

    static {
        int i, j;
        for (i = 0; i < 0x80; ++i) {
            decodeTable[i] = -1;
        }
        for (i = 'A'; i <= 'Z'; ++i) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'a'; i <= 'z'; ++i) {
            // For 'a' this gives 0 + 25 + 1 = 26, so lowercase letters map to 26–51.
            decodeTable[i] = (byte) (i - 'a' + 'Z' - 'A' + 1);
        }
        for (i = '0'; i <= '9'; ++i) {
            // For '0' this gives 0 + 25 + 25 + 2 = 52, so digits map to 52–61.
            decodeTable[i] = (byte) (i - '0' + 'Z' - 'A' + 'z' - 'a' + 2);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);

        // The loop stops when i + j passes 51, so it fills indices 26 to 51 with 'a' to 'z'.
        for (i = 0, j = 26; i + j <= 51; i++)
            encodeTable[i + j] = (char) ('a' + i);

        // Fills indices 52 to 61 with '0' to '9'.
        for (i = 0, j = 52; i + j <= 61; i++)
            encodeTable[i + j] = (char) ('0' + i);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Encodes a byte array into Base64 format.
     *
     * @param source An array containing the data bytes to be encoded.
     * @return A String with the Base64 encoded data.
     */
    public static String encode(final byte[] source) {

        // 检查源数据是否为空，为空返回null
        if (source == null) {
            return null;
        }

        // 源数据的bit数大小
        int sourceBitLength = source.length * 8;
        // 如果sourceBitLength为0，说明源数据是空数组，直接返回空字符串
        if (sourceBitLength == 0) {
            return "";
        }

        // 尾部剩余的bit数，只可能是0、8或16
        int blk = sourceBitLength % 24;
        // 源数据每3个bytes进行一次处理
        int loopEnd = sourceBitLength / 24;
        // 结果数组大小为 完整分组数的4倍 加上尾处理
        int resultLength = blk != 0 ? (loopEnd + 1) * 4 : loopEnd * 4;
        // 生成结果数组
        char[] result = new char[resultLength];
        // Index for the results array
        int resultIndex = 0;
        // Index for the bytes array
        int bytesIndex = 0;
        // Now loop through the bytes 3 bytes at a time
        for (int i = 0; i < loopEnd; i++) {
            byte src0 = source[bytesIndex++];
            byte src1 = source[bytesIndex++];
            byte src2 = source[bytesIndex++];

            byte low1 = (byte) (src1 & 0x0F);
            byte low0 = (byte) (src0 & 0x03);
            // 负数右移后清除符号扩展出的高位
            byte high0 = (byte) ((src0 & 0x80) == 0 ? src0 >> 2 : (src0 >> 2) ^ 0xC0);
            byte high1 = (byte) ((src1 & 0x80) == 0 ? src1 >> 4 : (src1 >> 4) ^ 0xF0);
            byte high2 = (byte) ((src2 & 0x80) == 0 ? src2 >> 6 : (src2 >> 6) ^ 0xFC);

            result[resultIndex++] = encodeTable[high0];
            // Two low bits of the first byte become the top of the second 6-bit index; for "Man"
            // (0x4D 0x61 0x6E), low0 1 and high1 6 give 16 + 6 = 22, which is 'W', and the full
            // output is "TWFu".
            result[resultIndex++] = encodeTable[(low0 << 4) | high1];
            result[resultIndex++] = encodeTable[(low1 << 2) | high2];
            result[resultIndex++] = encodeTable[src2 & 0x3F];
        }

        // Encode the tail of the byte array, if any
        switch (blk) {
            // 剩余1个字节
            case 8: {
                byte src0 = source[bytesIndex];
                byte low0 = (byte) (src0 & 0x03);
                byte high0 = (byte) ((src0 & 0x80) == 0 ? src0 >> 2 : (src0 >> 2) ^ 0xC0);
                result[resultIndex++] = encodeTable[high0];
                // One leftover byte gives two characters and "=="; "M" becomes 'T' (19) and 'Q' (1
                // << 4 = 16), so the output is "TQ==".
                result[resultIndex++] = encodeTable[low0 << 4];
                result[resultIndex++] = '=';
                result[resultIndex++] = '=';
                break;
            }
            // 剩余2个字节
            case 16: {
                byte src0 = source[bytesIndex++];
                byte src1 = source[bytesIndex];
                byte low1 = (byte) (src1 & 0x0F);
                byte low0 = (byte) (src0 & 0x03);
                byte high0 = (byte) ((src0 & 0x80) == 0 ? src0 >> 2 : (src0 >> 2) ^ 0xC0);
                byte high1 = (byte) ((src1 & 0x80) == 0 ? src1 >> 4 : (src1 >> 4) ^ 0xF0);
                result[resultIndex++] = encodeTable[high0];
                result[resultIndex++] = encodeTable[high1 | (low0 << 4)];
                // Two leftover bytes give three characters and one '='; "Ma" becomes "TWE=", where
                // low1 1 shifted left by 2 gives 4, which is 'E'.
                result[resultIndex++] = encodeTable[low1 << 2];
                result[resultIndex++] = '=';
                break;
            }
        }
        // Return the encoded string
        return new String(result);
    }

    public static boolean isValidChar(char c) {
        // 是否小于128
        if (c < 0x80) {
            if (decodeTable[c] == -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static byte[] decode(final String encodedData) {

        // Check special case
        if (encodedData == null) {
            return null;
        }

        // Remove all whitespace
        // -赋值为字符数组
        char[] base64Data = encodedData.toCharArray();
        // 去除空白符后的长度
        int dataLength;
        if (base64Data == null) {
            dataLength = 0;
        } else {
            dataLength = 0;
            // 遍历base64Data，将非空白字符依次前移覆盖
            for (char b : base64Data) {
                boolean whitespace = b == ' ' || b == '\r' || b == '\n' || b == '\t';

                if (!whitespace) {
                    // Non-whitespace characters are moved forward in the same array, and
                    // dataLength counts how many were kept.
                    base64Data[dataLength++] = b;
                }
            }
        }

        // 长度必须是4的倍数
        if (dataLength % 4 != 0) {
            // The length is counted after whitespace is removed, so "TWF" returns null but "TW Fu"
            // decodes.
            return null;
        }

        int quadCount = dataLength / 4;
        // If nothing left, return an empty byte array
        if (quadCount == 0) {
            return new byte[0];
        }

        // Allocate array to hold the decoded data
        byte[] result = new byte[quadCount * 3];

        // Decode the base64 data into the preallocated array
        int i = 0;
        int quad = 0;
        int bytesIndex = 0;
        // Every group except the last is decoded here, so '=' inside an earlier group fails
        // isValidChar and the method returns null.
        for (; i < quadCount - 1; i++) {
            // 将base64数据每四个字符进行一次处理
            char c0 = base64Data[quad++];
            if (!isValidChar(c0)) {
                return null;
            }
            char c1 = base64Data[quad++];
            if (!isValidChar(c1)) {
                return null;
            }
            char c2 = base64Data[quad++];
            if (!isValidChar(c2)) {
                return null;
            }
            char c3 = base64Data[quad++];
            if (!isValidChar(c3)) {
                return null;
            }

            byte src0 = decodeTable[c0];
            byte src1 = decodeTable[c1];
            byte src2 = decodeTable[c2];
            byte src3 = decodeTable[c3];

            // Decoded values are 0–63 and never negative, so the right shifts bring in no sign
            // bits; 'T' (19) and 'W' (22) give 76 | 1 = 77, which is 'M'.
            result[bytesIndex++] = (byte) ((src0 << 2) | (src1 >> 4));
            result[bytesIndex++] = (byte) (((src1 & 0xF) << 4) | ((src2 >> 2) & 0xF));
            // The cast keeps only the low 8 bits; 'u' (46) and 'F' (5) give 46 | 320 = 366, which
            // becomes 0x6E, 'n'.
            result[bytesIndex++] = (byte) (src3 | (src2 << 6));
        }

        // Decode the last 4 characters, which may contain padding
        char c0 = base64Data[quad++];
        if (!isValidChar(c0)) {
            return null;
        }
        char c1 = base64Data[quad++];
        if (!isValidChar(c1)) {
            return null;
        }

        byte src0 = decodeTable[c0];
        byte src1 = decodeTable[c1];

        // quad is not advanced past c2 and c3 because it is not read again.
        char c2 = base64Data[quad];
        char c3 = base64Data[quad + 1];
        // Without padding the preallocated array is exactly quadCount * 3 bytes long and is
        // returned as it is.
        if (isValidChar(c2) && isValidChar(c3)) {
            // 没有填充
            byte src2 = decodeTable[c2];
            byte src3 = decodeTable[c3];

            result[bytesIndex] = (byte) (src0 << 2 | src1 >> 4);
            result[bytesIndex + 1] = (byte) (((src1 & 0x0F) << 4) | ((src2 >> 2) & 0xF));
            result[bytesIndex + 2] = (byte) (src3 | (src2 << 6));
            // Return the decoded data as a byte array
            return result;
        }

        // There are 2 equals characters at end
        if (c2 == '=' && c3 == '=') {
            // 最后两个字符都是=，src1的低4位必须为0
            if ((src1 & 0x0f) != 0) {
                return null;
            }
            // After the loop i is quadCount - 1 and bytesIndex is i * 3, so the copy holds the
            // full groups plus one final byte.
            byte[] tmp = new byte[i * 3 + 1];
            System.arraycopy(result, 0, tmp, 0, i * 3);
            tmp[bytesIndex] = (byte) (src0 << 2 | src1 >> 4);
            return tmp;
        }

        // There is 1 equals character at end
        if (isValidChar(c2) && c3 == '=') {
            byte src2 = decodeTable[c2];
            // 只有一个=，src2的低2位必须为0
            if ((src2 & 0x03) != 0) {
                return null;
            }

            byte[] tmp = new byte[i * 3 + 2];
            System.arraycopy(result, 0, tmp, 0, i * 3);

            tmp[bytesIndex] = (byte) (src0 << 2 | src1 >> 4);
            tmp[bytesIndex + 1] = (byte) (((src1 & 0x0F) << 4) | ((src2 >> 2) & 0xF));
            return tmp;
        }

        // Reached for every other ending, such as "TQ=A" or a stray character in the third or
        // fourth position.
        return null;
    }
}
