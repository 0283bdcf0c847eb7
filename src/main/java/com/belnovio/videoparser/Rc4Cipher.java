/*
 * Implements RC4: a key-scheduling pass shuffles a 256-byte state using the key, then each input
 * byte is XORed with the next keystream byte. The state is local to each call, so the same key
 * always gives the same keystream, and calling crypt twice with that key restores the input.
 */
package com.belnovio.videoparser;

public final class Rc4Cipher {
    public static byte[] crypt(byte[] data, String key) {
        // The key is converted with the platform default charset, so non-ASCII keys give bytes
        // that depend on the device encoding.
        byte[] keyBytes = key.getBytes();
        byte[] s = new byte[256];

        // s初始化,其中保存0~255
        for (int ii = 0; ii < 256; ii++) {
            s[ii] = (byte) ii;
        }

        int mLen = keyBytes.length;
        if (keyBytes == null || mLen == 0) {
            s = null;
        } else {
            int i, j = 0, k = 0, t;

            // s重新排序，用key对s进行置换后的保存在s
            for (i = 0; i < 256; i++) {

                j = (j + (keyBytes[k] & 0xFF) + (s[i] & 0xFF)) & 0xFF;

                t = s[i];
                s[i] = s[j];
                s[j] = (byte) t;
                k++;
                k %= mLen;
            }
        }

        byte[] cipher = new byte[data.length];
        int x = 0;
        int y = 0;
        int i;

        // 产生密文
        for (i = 0; i < data.length; i++) {
            // 也可这样写x = (x+1)%256;
            x++;
            x &= 0xFF;

            // 也可这样写y = (y+s[x])%256;
            y = (y + (s[x] & 0xFF)) & 0xFF;

            // 交换
            byte t = s[x];
            s[x] = s[y];
            s[y] = t;

            // 也可这样写S[(s[x]+s[y])%256]
            byte u = s[(((s[x] & 0xFF) + (s[y] & 0xFF)) & 0xFF)];

            // 加密
            cipher[i] = (byte) (data[i] ^ u);
        }
        return cipher;
    }
}
