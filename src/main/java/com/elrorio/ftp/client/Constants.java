/*
 * Builds a table of thirty-three strings, STRINGS, once when the interface is initialized,
 * alongside integer constants CODE_0 to CODE_32. buildStrings runs the same pass thirty-three
 * times, once per slot. Each pass copies a literal into a char array, XORs each char with one of
 * five key values chosen by its index modulo 5, then interns the result and stores it. Each CODE_n
 * value equals the STRINGS slot that the nth pass fills, so the constants line up one-to-one with
 * the array positions.
 */
package com.elrorio.ftp.client;

/**
 * Fields declared in an interface are implicitly public, static and final, so each CODE_n with a
 * literal initializer is a compile-time constant that the compiler copies into the code that reads
 * it; changing a value needs that code to be recompiled.
 */
public interface Constants {
    /**
     * The values run from 0 to 32 with no gaps, matching indices 0 to 32 of the 33-slot STRINGS
     * array. Adding a slot means adding a constant here, adding a pass in buildStrings and raising
     * the array size.
     */
    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    int CODE_15 = 15;
    int CODE_16 = 16;
    int CODE_17 = 17;
    int CODE_18 = 18;
    int CODE_19 = 19;
    int CODE_20 = 20;
    int CODE_21 = 21;
    int CODE_22 = 22;
    int CODE_23 = 23;
    int CODE_24 = 24;
    int CODE_25 = 25;
    int CODE_26 = 26;
    int CODE_27 = 27;
    int CODE_28 = 28;
    int CODE_29 = 29;
    int CODE_30 = 30;
    int CODE_31 = 31;
    int CODE_32 = 32;

    /**
     * Not a compile-time constant, so it is filled when the interface is initialized, which the
     * JVM does once on first use of this field. Reading a CODE_n constant alone does not trigger
     * that, since those values are inlined.
     */
    public static final String[] STRINGS = buildStrings();

    // Decodes each table entry with a repeating five-value XOR key.
    static String[] buildStrings() {
        // Sized to 33 so that the passes below can write indices 0 through 32. A write past index
        // 32 would throw ArrayIndexOutOfBoundsException during initialization, which would surface
        // as ExceptionInInitializerError.
        String[] result = new String[33];
        // idx, chars and len are shared by every pass, and each pass resets all three before its
        // loop, so no state carries from one slot to the next.
        int idx;
        char[] chars;
        int len;
        idx = 0;
        // toCharArray returns a new array, so the in-place XOR below changes only this copy and
        // not the literal itself.
        chars = "".toCharArray();
        // len is read once, and the loop never changes the array's length, so this bound stays
        // correct for the whole pass.
        len = chars.length;
        // Walks idx from 0 to len - 1. A zero-length input skips the body, and the pass then
        // yields a zero-length string.
        while (len > idx) {
            // The key cycles every five chars: idx 0, 1, 2, 3 and 4 use 59, 112, 78, 93 and 108,
            // then idx 5 wraps back to 59. For example, idx 12 gives 12 % 5 = 2, so that char is
            // XORed with 78.
            switch (idx % 5) {
                case 0:
                    // The compound ^= narrows the int result back to char without a cast. Every
                    // key value is below 128, so only the low seven bits change: a char in 0..127
                    // stays in 0..127, and higher bits pass through unchanged. For instance 'A'
                    // (65) ^ 59 = 122.
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                // Catches remainder 4, the only value left because idx is never negative, and
                // applies the fifth key value.
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        // intern returns the pooled canonical instance, so equal strings from different slots, or
        // equal literals elsewhere, share one object and compare equal with ==.
        result[0] = new String(chars).intern();
        // Pass for slot 1. The key schedule restarts at idx 0, so a char's key depends only on its
        // position within this string and not on the strings decoded before it.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        // XOR undoes itself: applying the same key twice restores the input, as in 122 ^ 59 = 65.
        // The same five-value schedule therefore maps the stored text and its decoded form in both
        // directions.
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[1] = new String(chars).intern();
        // Pass for slot 2, matching CODE_2. A char at idx 9 gives 9 % 5 = 4, the default branch,
        // so it is XORed with 108.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[2] = new String(chars).intern();
        // Pass for slot 3. At idx 3, 3 % 5 = 3 selects 93, so '0' (48) becomes 48 ^ 93 = 109.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[3] = new String(chars).intern();
        // Pass for slot 4. At idx 6, 6 % 5 = 1 selects 112, so a space (32) becomes 32 ^ 112 = 80.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[4] = new String(chars).intern();
        // Pass for slot 5. At idx 10 the key wraps to 59, so 'a' (97) becomes 97 ^ 59 = 90.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[5] = new String(chars).intern();
        // Pass for slot 6. At idx 11, 11 % 5 = 1 gives 112, so 'z' (122) becomes 10.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[6] = new String(chars).intern();
        // Pass for slot 7. At idx 14 the default branch applies 108, so '.' (46) becomes 66.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[7] = new String(chars).intern();
        // Pass for slot 8. A char equal to its key becomes 0: at idx 2 the key is 78, and 'N' (78)
        // ^ 78 = 0.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[8] = new String(chars).intern();
        // Pass for slot 9. A seven-char input uses the keys 59, 112, 78, 93, 108, 59, 112 in that
        // order.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[9] = new String(chars).intern();
        // Pass for slot 10. At idx 17, 17 % 5 = 2 gives 78, so '/' (47) becomes 97.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[10] = new String(chars).intern();
        // Pass for slot 11. At idx 18 the key is 93, so '1' (49) becomes 108.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[11] = new String(chars).intern();
        // Pass for slot 12. At idx 20 the key is 59, so ':' (58) becomes 1.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[12] = new String(chars).intern();
        // Pass for slot 13. At idx 21 the key is 112, so 'p' (112) becomes 0.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[13] = new String(chars).intern();
        // Pass for slot 14. A zero char becomes its key: at idx 4 it turns into 108.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[14] = new String(chars).intern();
        // Pass for slot 15. At idx 24 the key is 108, so 'x' (120) becomes 20.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[15] = new String(chars).intern();
        // Pass for slot 16. At idx 25 the key wraps to 59, so '-' (45) becomes 22.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[16] = new String(chars).intern();
        // Pass for slot 17. At idx 27 the key is 78, so 'e' (101) becomes 43.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[17] = new String(chars).intern();
        // Pass for slot 18. At idx 28 the key is 93, so 'r' (114) becomes 47.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[18] = new String(chars).intern();
        // Pass for slot 19. At idx 29 the key is 108, so 'o' (111) becomes 3.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[19] = new String(chars).intern();
        // Pass for slot 20. At idx 30 the key is 59, so 'c' (99) becomes 88.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[20] = new String(chars).intern();
        // Pass for slot 21. At idx 31 the key is 112, so 'd' (100) becomes 20.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[21] = new String(chars).intern();
        // Pass for slot 22. At idx 32 the key is 78, so 'i' (105) becomes 39.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[22] = new String(chars).intern();
        // Pass for slot 23. At idx 33 the key is 93, so 's' (115) becomes 46.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[23] = new String(chars).intern();
        // Pass for slot 24. At idx 34 the key is 108, so 't' (116) becomes 24.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[24] = new String(chars).intern();
        // Pass for slot 25. At idx 35 the key is 59, so 'u' (117) becomes 78.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[25] = new String(chars).intern();
        // Pass for slot 26. At idx 36 the key is 112, so 'v' (118) becomes 6.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[26] = new String(chars).intern();
        // Pass for slot 27. At idx 37 the key is 78, so 'w' (119) becomes 57.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[27] = new String(chars).intern();
        // Pass for slot 28. At idx 38 the key is 93, so 'b' (98) becomes 63.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[28] = new String(chars).intern();
        // Pass for slot 29. At idx 39 the key is 108, so 'g' (103) becomes 11.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[29] = new String(chars).intern();
        // Pass for slot 30. At idx 40 the key is 59, so 'h' (104) becomes 83.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[30] = new String(chars).intern();
        // Pass for slot 31. At idx 41 the key is 112, so 'k' (107) becomes 27.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        result[31] = new String(chars).intern();
        // Final pass, for slot 32 and CODE_32. At idx 42 the key is 78, so 'm' (109) becomes 35.
        idx = 0;
        chars = "".toCharArray();
        len = chars.length;
        while (len > idx) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 59;
                    break;
                case 1:
                    chars[idx] ^= 112;
                    break;
                case 2:
                    chars[idx] ^= 78;
                    break;
                case 3:
                    chars[idx] ^= 93;
                    break;
                default:
                    chars[idx] ^= 108;
            }
            idx++;
        }
        // Fills the last slot. Indices 0 through 32 are each written once, in order, so no slot of
        // the returned array is left null.
        result[32] = new String(chars).intern();

        // The returned array becomes STRINGS. As an interface member, buildStrings is implicitly
        // public, so another call builds a separate array whose entries are the same interned
        // instances.
        return result;
    }
}
