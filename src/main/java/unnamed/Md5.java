/*
 * Computes an MD5 hex digest of a string. padMessage packs the characters into little-endian
 * 32-bit words with the padding and bit length, and digest runs each 16-word block through 64
 * steps built from roundF..roundI and md5Step. toHex then prints the four state words. Every
 * addition goes through addUnsigned, which yields the same wrap-around sum as plain int addition.
 */
package unnamed;

public final class Md5 {
    public String hexDigits = "0123456789abcdef";

    /**
     * Prints the int low byte first, with the high nibble before the low nibble inside each byte,
     * as MD5 output order needs; 0x12345678 becomes "78563412".
     */
    private String toHex(int value) {
        String result = "";
        for (int k = 0; k <= 3; k++) {
            result = new StringBuffer(result).append(this.hexDigits.charAt((value >> ((k * 8) + 4)) & 15)).append(this.hexDigits.charAt((value >> (k * 8)) & 15)).toString();
        }
        return result;
    }

    private static int[] padMessage(String s) {
        int i;
        // Number of 64-byte blocks needed for the message, the 0x80 marker and the 8-byte length:
        // an empty string or 55 chars give 1 block, and 56 chars give 2.
        int blocks = ((s.length() + 8) >> 6) + 1;
        int[] words = new int[blocks * 16];
        for (i = 0; i < s.length(); i++) {
            // Packs four chars per word with the first char in the lowest byte; "abc" fills
            // words[0] with 'a' | 'b' << 8 | 'c' << 16.
            words[i >> 2] = words[i >> 2] | (s.charAt(i) << ((i % 4) * 8));
        }
        // Appends the 0x80 terminator right after the last char; for "abc" it lands in the top
        // byte of words[0].
        words[i >> 2] = words[i >> 2] | (128 << ((i % 4) * 8));
        // The message length in bits goes in the second-to-last word of the final block, and the
        // last word, the high half of the 64-bit length, stays zero.
        words[(blocks * 16) - 2] = s.length() * 8;
        return words;
    }

    private static int addUnsigned(int x, int y) {
        // Adds the low 31 bits, letting any carry land in bit 31, then folds both sign bits back
        // in with XOR. The result matches ordinary 32-bit wrap-around addition; for example,
        // MIN_VALUE plus MIN_VALUE gives 0.
        int xHighBit = x & Integer.MIN_VALUE;
        int yHighBit = y & Integer.MIN_VALUE;
        return (((x & Integer.MAX_VALUE) + (y & Integer.MAX_VALUE)) ^ xHighBit) ^ yHighBit;
    }

    private static int rotateLeft(int value, int shift) {
        // The unsigned shift keeps sign bits from filling in; every shift used here lies between 4
        // and 23, so neither shift amount reaches 32.
        return (value << shift) | (value >>> (32 - shift));
    }

    private int md5Step(int roundValue, int a, int b, int x, int s, int t) {
        // One MD5 step: rotate a + f + x + t left by s, then add b, where f is the round
        // function's value passed in as roundValue.
        return addUnsigned(rotateLeft(addUnsigned(addUnsigned(a, roundValue), addUnsigned(x, t)), s), b);
    }

    private int roundF(int a, int b, int c, int d, int x, int s, int t) {
        return md5Step((b & c) | ((~b) & d), a, b, x, s, t);
    }

    private int roundG(int a, int b, int c, int d, int x, int s, int t) {
        return md5Step((b & d) | (c & (~d)), a, b, x, s, t);
    }

    private int roundH(int a, int b, int c, int d, int x, int s, int t) {
        return md5Step((b ^ c) ^ d, a, b, x, s, t);
    }

    private int roundI(int a, int b, int c, int d, int x, int s, int t) {
        return md5Step(c ^ (b | (~d)), a, b, x, s, t);
    }

    public final String digest(String message) {
        int[] words = padMessage(message);
        // The registers start from the MD5 initial state and carry across blocks, so each 16-word
        // block updates the same a, b, c and d.
        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        for (int k = 0; k < words.length; k += 16) {
            // Saved so the block's result can be added back after its 64 steps.
            int AA = a;
            int BB = b;
            int CC = c;
            int DD = d;
            // Round 1 runs sixteen F steps over words 0..15 in order. Each step writes the next
            // register in the cycle a, d, c, b and feeds the newest values forward.
            int a3 = roundF(a, b, c, d, words[k], 7, -680876936);
            int d3 = roundF(d, a3, b, c, words[k + 1], 12, -389564586);
            int c3 = roundF(c, d3, a3, b, words[k + 2], 17, 606105819);
            int b3 = roundF(b, c3, d3, a3, words[k + 3], 22, -1044525330);
            int a4 = roundF(a3, b3, c3, d3, words[k + 4], 7, -176418897);
            int d4 = roundF(d3, a4, b3, c3, words[k + 5], 12, 1200080426);
            int c4 = roundF(c3, d4, a4, b3, words[k + 6], 17, -1473231341);
            int b4 = roundF(b3, c4, d4, a4, words[k + 7], 22, -45705983);
            int a5 = roundF(a4, b4, c4, d4, words[k + 8], 7, 1770035416);
            int d5 = roundF(d4, a5, b4, c4, words[k + 9], 12, -1958414417);
            int c5 = roundF(c4, d5, a5, b4, words[k + 10], 17, -42063);
            int b5 = roundF(b4, c5, d5, a5, words[k + 11], 22, -1990404162);
            int a6 = roundF(a5, b5, c5, d5, words[k + 12], 7, 1804603682);
            int d6 = roundF(d5, a6, b5, c5, words[k + 13], 12, -40341101);
            int c6 = roundF(c5, d6, a6, b5, words[k + 14], 17, -1502002290);
            int b6 = roundF(b5, c6, d6, a6, words[k + 15], 22, 1236535329);
            // Round 2 uses G and reads words in the order 1, 6, 11, 0, ..., stepping by 5 modulo
            // 16.
            int a7 = roundG(a6, b6, c6, d6, words[k + 1], 5, -165796510);
            int d7 = roundG(d6, a7, b6, c6, words[k + 6], 9, -1069501632);
            int c7 = roundG(c6, d7, a7, b6, words[k + 11], 14, 643717713);
            int b7 = roundG(b6, c7, d7, a7, words[k], 20, -373897302);
            int a8 = roundG(a7, b7, c7, d7, words[k + 5], 5, -701558691);
            int d8 = roundG(d7, a8, b7, c7, words[k + 10], 9, 38016083);
            int c8 = roundG(c7, d8, a8, b7, words[k + 15], 14, -660478335);
            int b8 = roundG(b7, c8, d8, a8, words[k + 4], 20, -405537848);
            int a9 = roundG(a8, b8, c8, d8, words[k + 9], 5, 568446438);
            int d9 = roundG(d8, a9, b8, c8, words[k + 14], 9, -1019803690);
            int c9 = roundG(c8, d9, a9, b8, words[k + 3], 14, -187363961);
            int b9 = roundG(b8, c9, d9, a9, words[k + 8], 20, 1163531501);
            int a10 = roundG(a9, b9, c9, d9, words[k + 13], 5, -1444681467);
            int d10 = roundG(d9, a10, b9, c9, words[k + 2], 9, -51403784);
            int c10 = roundG(c9, d10, a10, b9, words[k + 7], 14, 1735328473);
            int b10 = roundG(b9, c10, d10, a10, words[k + 12], 20, -1926607734);
            // Round 3 uses H, with the word order stepping by 3 modulo 16 from word 5.
            int a11 = roundH(a10, b10, c10, d10, words[k + 5], 4, -378558);
            int d11 = roundH(d10, a11, b10, c10, words[k + 8], 11, -2022574463);
            int c11 = roundH(c10, d11, a11, b10, words[k + 11], 16, 1839030562);
            int b11 = roundH(b10, c11, d11, a11, words[k + 14], 23, -35309556);
            int a12 = roundH(a11, b11, c11, d11, words[k + 1], 4, -1530992060);
            int d12 = roundH(d11, a12, b11, c11, words[k + 4], 11, 1272893353);
            int c12 = roundH(c11, d12, a12, b11, words[k + 7], 16, -155497632);
            int b12 = roundH(b11, c12, d12, a12, words[k + 10], 23, -1094730640);
            int a13 = roundH(a12, b12, c12, d12, words[k + 13], 4, 681279174);
            int d13 = roundH(d12, a13, b12, c12, words[k], 11, -358537222);
            int c13 = roundH(c12, d13, a13, b12, words[k + 3], 16, -722521979);
            int b13 = roundH(b12, c13, d13, a13, words[k + 6], 23, 76029189);
            int a14 = roundH(a13, b13, c13, d13, words[k + 9], 4, -640364487);
            int d14 = roundH(d13, a14, b13, c13, words[k + 12], 11, -421815835);
            int c14 = roundH(c13, d14, a14, b13, words[k + 15], 16, 530742520);
            int b14 = roundH(b13, c14, d14, a14, words[k + 2], 23, -995338651);
            // Round 4 uses I, with the word order stepping by 7 modulo 16 from word 0.
            int a15 = roundI(a14, b14, c14, d14, words[k], 6, -198630844);
            int d15 = roundI(d14, a15, b14, c14, words[k + 7], 10, 1126891415);
            int c15 = roundI(c14, d15, a15, b14, words[k + 14], 15, -1416354905);
            int b15 = roundI(b14, c15, d15, a15, words[k + 5], 21, -57434055);
            int a16 = roundI(a15, b15, c15, d15, words[k + 12], 6, 1700485571);
            int d16 = roundI(d15, a16, b15, c15, words[k + 3], 10, -1894986606);
            int c16 = roundI(c15, d16, a16, b15, words[k + 10], 15, -1051523);
            int b16 = roundI(b15, c16, d16, a16, words[k + 1], 21, -2054922799);
            int a17 = roundI(a16, b16, c16, d16, words[k + 8], 6, 1873313359);
            int d17 = roundI(d16, a17, b16, c16, words[k + 15], 10, -30611744);
            int c17 = roundI(c16, d17, a17, b16, words[k + 6], 15, -1560198380);
            int b17 = roundI(b16, c17, d17, a17, words[k + 13], 21, 1309151649);
            int a18 = roundI(a17, b17, c17, d17, words[k + 4], 6, -145523070);
            int d18 = roundI(d17, a18, b17, c17, words[k + 11], 10, -1120210379);
            int c18 = roundI(c17, d18, a18, b17, words[k + 2], 15, 718787259);
            int b18 = roundI(b17, c18, d18, a18, words[k + 9], 21, -343485551);
            a = addUnsigned(a18, AA);
            b = addUnsigned(b18, BB);
            c = addUnsigned(c18, CC);
            d = addUnsigned(d18, DD);
        }
        // Concatenates a, b, c and d, each as 8 hex chars, into the 32-char lowercase digest.
        return new StringBuffer(toHex(a)).append(toHex(b)).append(toHex(c)).append(toHex(d)).toString();
    }
}
