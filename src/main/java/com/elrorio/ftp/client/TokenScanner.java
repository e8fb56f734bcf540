/*
 * Splits a character stream into tokens for a parser. nextToken picks a scanner by the current
 * lexical state, lets it find the longest match at the stream's position, and then returns, skips
 * or accumulates that match. In state 0, a hand-unrolled chain (scanStart, scanFirst, then
 * scanBranchA through scanBranchH) follows fixed literal spellings using bit sets of
 * still-possible kinds. When a literal dies, it hands off to the table-driven scanTokens
 * automaton, which handles digits, names, quoted text and comment openers. All scanners share the
 * tokenKind and lastState fields and return how many characters they read, so nextToken can push
 * back any surplus.
 */
package com.elrorio.ftp.client;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Token manager that scans a character stream into tokens.
 */
public class TokenScanner implements Tokenizer {
    /**
     * Stream set by setDebugStream; it starts as standard output.
     */
    public PrintStream out = System.out;
    /**
     * Bit tables for characters at or above 128: a character is in a set when bit (c & 63) of the
     * word at index (c & 255) >> 6 is set, and the table is chosen by the character's high byte in
     * inSetA and inSetB.
     */
    static final long[] setZero = {};
    static final long[] setDefault = {};
    static final long[] setZeroBits = {};
    static final long[] setLetterE = {};
    static final long[] setLetterF = {};
    static final long[] setLetterG = {};
    static final long[] setLetterH = {};
    /**
     * Automaton states queued together after an opening double quote: index 0 to 2 gives states 5,
     * 7 and 8, pushed by pushRange and pushRangeEach.
     */
    static final int[] pushTable = { 5, 7, 8 };
    /**
     * Indexed by token kind; buildToken uses a non-null entry as the token's image and falls back
     * to the matched text from the stream when the entry is null.
     */
    public static final String[] tokenImages = {
        "",
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        "",
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        null,
        null,
        null,
        decodeString(packChars("")),
        null,
        null,
        null,
    };
    public static final String[] labels = {
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
        decodeString(packChars("")),
    };
    /**
     * Lexical state to switch to after a token of each kind, or -1 to stay; for example kind 6
     * moves to state 1, kinds 7 and 8 to states 2 and 3, and kinds 9, 10 and 11 back to state 0.
     */
    public static final int[] nextLexState = {
        -1, -1, -1, -1, -1, -1, 1, 2, 3, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
    };
    /**
     * Kinds returned to the caller, tested as bit (kind & 63) of word kind >> 6; with one word,
     * only kinds below 64 fit, and this word covers kind 0 and kinds 13 through 46.
     */
    static final long[] acceptMask = {140737488347137l, };
    /**
     * Kinds that are consumed without being returned; kinds found in neither this mask nor
     * acceptMask, such as 6, 7, 8 and 12, are accumulated by appendText into a longer token
     * instead.
     */
    static final long[] skipMask = {3646l,};
    /**
     * Among skipped kinds, those that still become special tokens chained in front of the next
     * returned token; here kinds 9, 10 and 11.
     */
    static final long[] endMask = {3584l,};
    static final long[] ignoreMask = {4544l,};
    /**
     * Source of characters; every scanner reads through it, and nextToken uses its backup to
     * return over-read characters.
     */
    protected CharStream stream;
    /**
     * One slot per automaton state 0 to 20; a slot equal to generation means that state is already
     * queued for the current round, so markState skips the duplicate.
     */
    private final int[] stateMarks = new int[21];
    /**
     * Two halves of 21 slots each: one half holds the states being processed for the current
     * character while the other collects states for the next, and scanTokens swaps them every
     * round.
     */
    private final int[] stateStack = new int[42];
    /**
     * Text gathered across pieces of one multi-part token; only kind 7 fills it, and nextToken
     * resets it to null at the start of each token.
     */
    StringBuffer text;
    /**
     * Running count of characters in the pieces of a multi-part token, added to by appendText and
     * consumed by stream.getSuffix.
     */
    int tokenLength;
    int tokenOffset;
    /**
     * Last character read from the stream; each scanner switches on it, so it must already hold
     * the first character when a scanner is entered.
     */
    protected char currentChar;
    /**
     * Selects which scanner nextToken uses; valid values are 0 to 3, matching the cases of
     * nextToken's switch.
     */
    int lexState = 0;
    int initialLexState = 0;
    /**
     * Next free slot in the half of stateStack that receives next-round states.
     */
    int stackTop;
    /**
     * Round counter compared against stateMarks; resetMarks restarts it before it can reach
     * Integer.MAX_VALUE.
     */
    int generation;
    /**
     * Index, from the token start, of the last character of the best match found so far, so
     * lastState + 1 is the match length.
     */
    int lastState;
    /**
     * Kind of the best match found so far; Integer.MAX_VALUE means no match yet. Among matches of
     * equal length, the scanners keep the lowest kind.
     */
    int tokenKind;
    /**
     * Text pieces placed before and after the rejected value in setLexState's exception message.
     */
    private static String[] errorText = { decodeString(packChars("")), decodeString(packChars("")) };

    public void setDebugStream(PrintStream stream) {
        out = stream;
    }

    /**
     * After literal matching stops at index state, it checks which literal candidates in ctrl were
     * still possible and returns the automaton state from which to resume: 20 to continue a name
     * (often recording kind 46 ending here), 2 or 0 to continue a comment opener, or -1 when
     * nothing can continue.
     */
    private final int matchSingle(int state, long ctrl) {
        switch (state) {
        case 0:
            // Bits 6 and 8 are the kinds scanFirst tests after '/', so a lone '/' resumes in state
            // 2, which looks for '*'.
            if ((ctrl & 0x140L) != 0L) {
                return 2;
            }
            if ((ctrl & 0x23fffffbe000L) != 0L) {
                tokenKind = 46;
                return 20;
            }
            return -1;

        case 1:
            if ((ctrl & 0x23fffdf9e000L) != 0L) {
                tokenKind = 46;
                lastState = 1;
                return 20;
            }
            if ((ctrl & 0x100L) != 0L) {
                return 0;
            }
            if ((ctrl & 0x2000000L) != 0L) {
                return 20;
            }
            return -1;

        case 2:
            if ((ctrl & 0x1e4d878e000L) != 0L) {
                // The guard keeps an equal-length match already recorded at this index, such as
                // kind 45 set in scanBranchA, from being replaced by kind 46.
                if (lastState != 2) {
                    tokenKind = 46;
                    lastState = 2;
                }
                return 20;
            }
            if ((ctrl & 0x221b25810000L) != 0L) {
                return 20;
            }
            return -1;

        case 3:
            if ((ctrl & 0x1923870c000L) != 0L) {
                if (lastState != 3) {
                    tokenKind = 46;
                    lastState = 3;
                }
                return 20;
            }
            if ((ctrl & 0x64c0082000L) != 0L) {
                return 20;
            }
            return -1;

        case 4:
            if ((ctrl & 0x192b840c000L) != 0L) {
                tokenKind = 46;
                lastState = 4;
                return 20;
            }
            if ((ctrl & 0x300000L) != 0L) {
                return 20;
            }
            return -1;

        case 5:
            if ((ctrl & 0x8098000000L) != 0L) {
                if (lastState != 5) {
                    tokenKind = 46;
                    lastState = 5;
                }
                return 20;
            }
            if ((ctrl & 0x1122040c000L) != 0L) {
                return 20;
            }
            return -1;

        case 6:
            if ((ctrl & 0x10004000L) != 0L) {
                tokenKind = 46;
                lastState = 6;
                return 20;
            }
            if ((ctrl & 0x8088000000L) != 0L) {
                return 20;
            }
            return -1;

        case 7:
            if ((ctrl & 0x10004000L) != 0L) {
                tokenKind = 46;
                lastState = 7;
                return 20;
            }
            return -1;

        case 8:
            if ((ctrl & 0x10004000L) != 0L) {
                tokenKind = 46;
                lastState = 8;
                return 20;
            }
            return -1;

        default:
            return -1;
        }
    }

    /**
     * Resumes the automaton on the current character, which is the one that ended every literal
     * candidate, at index orig + 1; the result is the total number of characters read.
     */
    private final int matchOrNext(int orig, long ctrl) {
        return scanTokens(matchSingle(orig, ctrl), orig + 1);
    }

    /**
     * Records a literal of kind tokKind ending at index lState and stops without reading further;
     * it returns the match length, which nextToken compares with lastState.
     */
    private final int setState(int tokKind, int lState) {
        tokenKind = tokKind;
        lastState = lState;
        return lState + 1;
    }

    /**
     * Records a literal match, then reads one more character and lets the automaton try to extend
     * it from state orig. For example, after 'c' and 'd' give kind 25, a following letter makes
     * state 20 record a longer kind 46 match. At end of input, it returns the literal's length.
     */
    private final int setStateOrFail(int tokKind, int lState, int orig) {
        tokenKind = tokKind;
        lastState = lState;
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            return lState + 1;
        }
        return scanTokens(orig, lState + 1);
    }

    /**
     * First character of a state-0 token: each listed character starts literal matching with a bit
     * set of the kinds whose spelling begins with it, and any other character goes straight to
     * automaton state 3 at index 0.
     */
    private final int scanStart() {
        switch (currentChar) {
        case '$':
            return scanFirst(131072L);
        case '/':
            return scanFirst(320L);
        case 'a':
            return scanFirst(4194304L);
        case 'c':
            return scanFirst(176160768L);
        case 'd':
            return scanFirst(37384200650752L);
        case 'e':
            return scanFirst(524288L);
        case 'g':
            return scanFirst(12884901888L);
        case 'l':
            return scanFirst(553047293952L);
        case 'm':
            return scanFirst(429513506816L);
        case 'p':
            return scanFirst(103079264256L);
        case 'r':
            return scanFirst(1099511627776L);
        case 's':
            return scanFirst(65536L);
        case 'w':
            return scanFirst(8192L);
        case '}':
            // This literal is one character long, so it is complete without reading ahead.
            return setState(18, 0);
        default:
            return scanTokens(3, 0);
        }
    }

    /**
     * Reads the second character and narrows active0 by it. A completed literal is recorded at
     * index 1, and a dead end falls back to the automaton.
     */
    private final int scanFirst(long active0) {
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            // At end of input, only the first character has been read, so the single-character
            // fallbacks in matchSingle decide the result and one character is reported as read.
            matchSingle(0, active0);
            return 1;
        }
        switch (currentChar) {
        case '*':
            if ((active0 & 0x100L) != 0L) {
                return setStateOrFail(8, 1, 0);
            }
            break;
        case '/':
            if ((active0 & 0x40L) != 0L) {
                // No automaton continuation follows, so this two-character match is final.
                return setState(6, 1);
            }
            break;
        case 'a':
            return scanBranchA(active0, 8192L);
        case 'c':
            return scanBranchA(active0, 69206016L);
        case 'd':
            if ((active0 & 0x2000000L) != 0L) {
                return setStateOrFail(25, 1, 20);
            }
            return scanBranchA(active0, 3221225472L);
        case 'e':
            return scanBranchA(active0, 36297305554944L);
        case 'g':
            return scanBranchA(active0, 17179869184L);
        case 'i':
            return scanBranchA(active0, 2199291691008L);
        case 'm':
            return scanBranchA(active0, 9437184L);
        case 'o':
            return scanBranchA(active0, 275012124672L);
        case 'p':
            return scanBranchA(active0, 137443147776L);
        case 'r':
            return scanBranchA(active0, 549755863040L);
        case 's':
            return scanBranchA(active0, 16777216L);
        case 'u':
            return scanBranchA(active0, 103079215104L);
        case 'x':
            return scanBranchA(active0, 524288L);
        case '{':
            if ((active0 & 0x20000L) != 0L) {
                return setState(17, 1);
            }
            break;
        }
        // No literal continues with this character, so the surviving candidates in active0 decide
        // where the automaton resumes.
        return matchOrNext(0, active0);
    }

    /**
     * Third-character step, the pattern repeated in scanBranchB to scanBranchH. It keeps only the
     * candidates in both sets, reads one more character, and either records a finished literal,
     * recurses one level deeper, or falls back to matchOrNext at the current index.
     */
    private final int scanBranchA(long old0, long active0) {
        // An empty intersection means the previous character ended every candidate, so the
        // fallback uses the earlier set old0 at the earlier index.
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(0, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            // At end of input, names that are prefixes of live literals may still be recorded at
            // index 1, and two characters have been read.
            matchSingle(1, active0);
            return 2;
        }
        switch (currentChar) {
        case 'd':
            if ((active0 & 0x800000L) != 0L) {
                return setStateOrFail(23, 2, 20);
            } else if ((active0 & 0x4000000L) != 0L) {
                return setStateOrFail(26, 2, 20);
            }
            return scanBranchB(active0, 274877906944L);
        case 'e':
            return scanBranchB(active0, 570157432832L);
        case 'g':
            if ((active0 & 0x1000000L) != 0L) {
                return setStateOrFail(24, 2, 20);
            }
            break;
        case 'i':
            return scanBranchB(active0, 8192L);
        case 'l':
            // A three-character literal is recorded here without returning, because a longer
            // spelling may still follow; if it does not, this recorded match remains as the
            // fallback.
            if ((active0 & 0x200000000000L) != 0L) {
                tokenKind = 45;
                lastState = 2;
            }
            return scanBranchB(active0, 536870912L);
        case 'n':
            return scanBranchB(active0, 1099645845504L);
        case 'o':
            return scanBranchB(active0, 3194880L);
        case 'p':
            return scanBranchB(active0, 4194304L);
        case 'r':
            if ((active0 & 0x20000000000L) != 0L) {
                return setStateOrFail(41, 2, 20);
            }
            break;
        case 's':
            return scanBranchB(active0, 268435456L);
        case 't':
            if ((active0 & 0x10000L) != 0L) {
                // A finished literal of kind 16 has an automaton continuation, while kinds 32 and
                // 35 are only recorded because longer literals share their prefix.
                return setStateOrFail(16, 2, 20);
            } else if ((active0 & 0x100000000L) != 0L) {
                tokenKind = 32;
                lastState = 2;
            } else if ((active0 & 0x800000000L) != 0L) {
                tokenKind = 35;
                lastState = 2;
            }
            return scanBranchB(active0, 77309411328L);
        case 'u':
            return scanBranchB(active0, 137438953472L);
        default:
            break;
        }
        // Reached when no branch consumed the character.
        return matchOrNext(1, active0);
    }

    /**
     * Fourth-character step, following the same narrowing as scanBranchA, with index 2 used for
     * fallback and end of input.
     */
    private final int scanBranchB(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(1, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(2, active0);
            return 3;
        }
        switch (currentChar) {
        case 'a':
            return scanBranchC(active0, 1099511627776L);
        case 'c':
            if ((active0 & 0x80000L) != 0L) {
                return setStateOrFail(19, 3, 20);
            }
            return scanBranchC(active0, 268435456L);
        case 'd':
            return scanBranchC(active0, 77846282240L);
        case 'e':
            if ((active0 & 0x4000000000L) != 0L) {
                return setStateOrFail(38, 3, 20);
            }
            return scanBranchC(active0, 4194304L);
        case 'l':
            if ((active0 & 0x40000000L) != 0L) {
                tokenKind = 30;
                lastState = 3;
            }
            return scanBranchC(active0, 2147483648L);
        case 'm':
            return scanBranchC(active0, 49152L);
        case 'n':
            return scanBranchC(active0, 549890031616L);
        case 'p':
            return scanBranchC(active0, 2097152L);
        case 't':
            if ((active0 & 0x2000L) != 0L) {
                return setStateOrFail(13, 3, 20);
            } else if ((active0 & 0x400000000L) != 0L) {
                return setStateOrFail(34, 3, 20);
            } else if ((active0 & 0x2000000000L) != 0L) {
                return setStateOrFail(37, 3, 20);
            }
            break;
        case 'v':
            return scanBranchC(active0, 1048576L);
        default:
            break;
        }
        return matchOrNext(2, active0);
    }

    /**
     * Fifth-character step; fallback and end-of-input handling use index 3.
     */
    private final int scanBranchC(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(2, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(3, active0);
            return 4;
        }
        switch (currentChar) {
        case 'a':
            return scanBranchD(active0, 549755813888L);
        case 'd':
            return scanBranchD(active0, 2147483648L);
        case 'e':
            if ((active0 & 0x100000L) != 0L) {
                return setStateOrFail(20, 4, 20);
            }
            return scanBranchD(active0, 134217728L);
        case 'i':
            return scanBranchD(active0, 77846282240L);
        case 'm':
            return scanBranchD(active0, 1099511627776L);
        case 'n':
            return scanBranchD(active0, 4194304L);
        case 'o':
            return scanBranchD(active0, 268435456L);
        case 'p':
            return scanBranchD(active0, 49152L);
        case 'y':
            if ((active0 & 0x200000L) != 0L) {
                return setStateOrFail(21, 4, 20);
            }
            break;
        default:
            break;
        }
        return matchOrNext(3, active0);
    }

    /**
     * Sixth-character step; several literals complete here on 'd', 'e' or 'r' and then let the
     * automaton try to extend them as names.
     */
    private final int scanBranchD(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(3, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(4, active0);
            return 5;
        }
        switch (currentChar) {
        case 'c':
            return scanBranchE(active0, 134217728L);
        case 'd':
            if ((active0 & 0x400000L) != 0L) {
                return setStateOrFail(22, 5, 20);
            }
            break;
        case 'e':
            if ((active0 & 0x10000000000L) != 0L) {
                return setStateOrFail(40, 5, 20);
            }
            break;
        case 'i':
            return scanBranchE(active0, 2147483648L);
        case 'm':
            return scanBranchE(active0, 549755813888L);
        case 'n':
            return scanBranchE(active0, 268435456L);
        case 'r':
            if ((active0 & 0x20000000L) != 0L) {
                return setStateOrFail(29, 5, 20);
            } else if ((active0 & 0x200000000L) != 0L) {
                return setStateOrFail(33, 5, 20);
            } else if ((active0 & 0x1000000000L) != 0L) {
                return setStateOrFail(36, 5, 20);
            }
            break;
        case 't':
            if ((active0 & 0x8000L) != 0L) {
                tokenKind = 15;
                lastState = 5;
            }
            return scanBranchE(active0, 16384L);
        default:
            break;
        }
        return matchOrNext(4, active0);
    }

    /**
     * Seventh-character step.
     */
    private final int scanBranchE(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(4, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(5, active0);
            return 6;
        }
        switch (currentChar) {
        case 'e':
            if ((active0 & 0x8000000000L) != 0L) {
                return setStateOrFail(39, 6, 20);
            }
            break;
        case 'm':
            return scanBranchF(active0, 16384L);
        case 'n':
            return scanBranchF(active0, 268435456L);
        case 'r':
            if ((active0 & 0x80000000L) != 0L) {
                return setStateOrFail(31, 6, 20);
            }
            break;
        case 't':
            if ((active0 & 0x8000000L) != 0L) {
                return setStateOrFail(27, 6, 20);
            }
            break;
        default:
            break;
        }
        return matchOrNext(5, active0);
    }

    /**
     * Eighth-character step; only two candidate bits can still be alive here.
     */
    private final int scanBranchF(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(5, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(6, active0);
            return 7;
        }
        switch (currentChar) {
        case 'a':
            return scanBranchG(active0, 16384L);
        case 'e':
            return scanBranchG(active0, 268435456L);
        default:
            break;
        }
        return matchOrNext(6, active0);
    }

    private final int scanBranchG(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(6, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(7, active0);
            return 8;
        }
        switch (currentChar) {
        case 'c':
            return scanBranchH(active0, 268435456L);
        case 's':
            return scanBranchH(active0, 16384L);
        default:
            break;
        }
        return matchOrNext(7, active0);
    }

    /**
     * Last literal step: kinds 14 and 28 complete on the tenth character, at index 9, and are the
     * longest literal spellings handled here.
     */
    private final int scanBranchH(long old0, long active0) {
        if (((active0 &= old0) & ~0x0L) == 0L) {
            return matchOrNext(7, old0);
        }
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            matchSingle(8, active0);
            return 9;
        }
        switch (currentChar) {
        case 'k':
            if ((active0 & 0x4000L) != 0L) {
                return setStateOrFail(14, 9, 20);
            }
            break;
        case 't':
            if ((active0 & 0x10000000L) != 0L) {
                return setStateOrFail(28, 9, 20);
            }
            break;
        default:
            break;
        }
        return matchOrNext(8, active0);
    }

    /**
     * Queues a state for the next round at most once per round, using the generation stamp in
     * stateMarks.
     */
    private final void markState(int state) {
        if (stateMarks[state] == generation) return;
        stateStack[stackTop++] = state;
        stateMarks[state] = generation;
    }

    /**
     * Pushes pushTable entries lo through hi inclusive without the duplicate check, so a state may
     * be queued twice in one round.
     */
    private final void pushRange(int lo, int hi) {
        do {
            stateStack[stackTop++] = pushTable[lo];
        } while (lo++ != hi);
    }

    /**
     * Queues two states, each through the duplicate check.
     */
    private final void pushPair(int s0, int s1) {
        markState(s0);
        markState(s1);
    }

    /**
     * Like pushRange, but each state goes through markState.
     */
    private final void pushRangeEach(int lo, int hi) {
        do {
            markState(pushTable[lo]);
        } while (lo++ != hi);
    }

    /**
     * Queues the two consecutive pushTable states starting at index lo.
     */
    private final void pushPairAt(int lo) {
        markState(pushTable[lo]);
        markState(pushTable[lo + 1]);
    }

    /**
     * Runs the automaton from state lState with the current character at index pos, advancing one
     * character per round while any state is queued. In each round, the best kind it reaches is
     * recorded with lastState = pos. It returns the number of characters read, counted from the
     * token start.
     */
    private final int scanTokens(int lState, int pos) {
        int startsAt = 0;
        int depth = 0;
        // The next-state half starts at slot 21, while the current half starts at 0 with the
        // single start state.
        stackTop = 21;
        stateStack[depth++] = lState;
        int bestToken = Integer.MAX_VALUE;
        for(;;) {
            // Stamps this round; on reaching the maximum, the marks are cleared and the counter
            // restarts from the bottom.
            if (++generation == Integer.MAX_VALUE) resetMarks();
            // Characters below 64 are tested as bit c of a mask, characters from 64 to 127 as bit
            // c & 63 of another mask, and higher characters through inSetA and inSetB.
            if (currentChar < 64) {
                long l = 1L << currentChar;
                do {
                    switch (stateStack[--depth]) {
                    case 3:
                        // Trace for "42 ": '4' is bit 52, inside this mask of bits 49 to 57, so
                        // kind 43 is recorded at index 0 and state 10 is queued. State 10's mask
                        // also includes bit 48, so '2' and later zeros extend the match. The space
                        // queues nothing, and the scan returns 3.
                        if ((0x3fe000000000000L & l) != 0L) {
                            if (bestToken > 43)
                                bestToken = 43;
                            markState(10);
                        } else if (currentChar == 36) {
                            if (bestToken > 46)
                                bestToken = 46;
                            markState(20);
                        } else if (currentChar == 34) {
                            // An opening quote queues states 5, 7 and 8: state 8 closes on the
                            // next quote, state 5 consumes other characters, and state 7 handles a
                            // backslash.
                            pushRangeEach(0, 2);
                        } else if (currentChar == 47) {
                            // '/' begins the automaton's comment-opener path: state 2 expects '*',
                            // state 0 expects a second '*', and state 1 takes the next character.
                            stateStack[stackTop++] = 2;
                        }
                        break;
                    case 0:
                        if (currentChar == 42)
                            stateStack[stackTop++] = 1;
                        break;
                    case 1:
                        if ((~0x800000000000l & l) != 0L) {
                            if (bestToken > 7)
                                bestToken = 7;
                        }
                        break;
                    case 2:
                        if (currentChar == 42)
                            stateStack[stackTop++] = 0;
                        break;
                    case 4:
                    case 6:
                        if (currentChar == 34)
                            pushRangeEach(0, 2);
                        break;
                    case 5:
                        // Inside quoted text, line feed, carriage return and the quote itself do
                        // not continue state 5; any other character re-queues the three quote
                        // states.
                        if ((~0x400002400L & l) != 0L)
                            pushRangeEach(0, 2);
                        break;
                    case 8:
                        // A closing quote completes kind 42, so even the empty pair "" is matched.
                        if (currentChar == 34) {
                            if (bestToken > 42)
                                bestToken = 42;
                        } break;
                    case 9:
                        if ((0x3fe000000000000L & l) != 0L) {
                            if (bestToken > 43)
                                bestToken = 43;
                            markState(10);
                        } break;
                    case 10:
                        if ((0x3ff000000000000L & l) != 0L) {
                            if (bestToken > 43)
                                bestToken = 43;
                            markState(10);
                        } break;
                    case 19:
                        if (currentChar == 36) {
                            if (bestToken > 46)
                                bestToken = 46;
                            markState(20);
                        } break;
                    case 20:
                        // After the first character, state 20 also accepts digits and '$'.
                        if ((0x3ff001000000000L & l) != 0L) {
                            if (bestToken > 46)
                                bestToken = 46;
                            markState(20);
                        } break;
                    default:
                        break;
                    }
                } while(depth != startsAt);
            } else if (currentChar < 128) {
                long l = 1L << (currentChar & 63);
                do {
                    switch (stateStack[--depth]) {
                    case 3:
                        if ((0x7fffffe87fffffeL & l) != 0L) {
                            if (bestToken > 46)
                                bestToken = 46;
                            markState(20);
                        } if (currentChar == 102) {
                            stateStack[stackTop++] = 17;
                        } else if (currentChar == 116) {
                            stateStack[stackTop++] = 13;
                        } break;
                    case 1:
                        if (bestToken > 7)
                            bestToken = 7;
                        break;
                    case 5:
                        pushRange(0, 2);
                        break;
                    case 7:
                        // A backslash queues state 6, which accepts an escaped quote and re-enters
                        // the quote states.
                        if (currentChar == 92)
                            stateStack[stackTop++] = 6;
                        break;
                    case 11:
                        if (currentChar == 101) {
                            if (bestToken > 44)
                                bestToken = 44;
                        } break;
                    case 12:
                        if (currentChar == 117)
                            markState(11);
                        break;
                    case 13:
                        if (currentChar == 114)
                            stateStack[stackTop++] = 12;
                        break;
                    case 14:
                        if (currentChar == 116)
                            stateStack[stackTop++] = 13;
                        break;
                    case 15:
                        if (currentChar == 115)
                            markState(11);
                        break;
                    case 16:
                        if (currentChar == 108)
                            stateStack[stackTop++] = 15;
                        break;
                    case 17:
                        if (currentChar == 97)
                            stateStack[stackTop++] = 16;
                        break;
                    case 18:
                        if (currentChar == 102)
                            stateStack[stackTop++] = 17;
                        break;
                    case 19:
                    case 20:
                        if ((0x7fffffe87fffffeL & l) != 0L) {
                            if (bestToken > 46)
                                bestToken = 46;
                            markState(20);
                        } break;
                    default:
                        break;
                    }
                } while(depth != startsAt);
            } else {
                // highByte picks a table in inSetB, highWord and highBit index its default table,
                // and lowWord and lowBit locate the character's own bit.
                int highByte = currentChar >> 8;
                int highWord = highByte >> 6;
                long highBit = 1L << (highByte & 63);
                int lowWord = (currentChar & 255) >> 6;
                long lowBit = 1L << (currentChar & 63);
                do {
                    switch (stateStack[--depth]) {
                    case 1:
                        if (inSetA(highByte, highWord, lowWord, highBit, lowBit)) {
                            if (bestToken > 7)
                                bestToken = 7;
                        }
                        break;
                    case 3:
                    case 20:
                        if (inSetB(highByte, highWord, lowWord, highBit, lowBit)) {
                            if (bestToken > 46)
                                bestToken = 46;
                            markState(20);
                        } break;
                    case 5:
                        if (inSetA(highByte, highWord, lowWord, highBit, lowBit))
                            pushRange(0, 2);
                        break;
                    default:
                        break;
                    }
                } while(depth != startsAt);
            }
            // Only a round that reached an accepting kind moves lastState, so lastState stays at
            // the last character of the longest match.
            if (bestToken != Integer.MAX_VALUE) {
                tokenKind = bestToken;
                lastState = pos;
                bestToken = Integer.MAX_VALUE;
            }
            ++pos;
            // the two halves of the state stack swap roles each round
            if ((depth = stackTop) == (startsAt = 21 - (stackTop = startsAt))) return pos;
            // End of input also ends the scan, keeping any match already recorded.
            try { currentChar = stream.readChar(); } catch(IOException e) { return pos; }
        }
    }

    private final int scanMultiLineComment() {
        switch (currentChar) {
        case '*':
            return scanSlash(2048L);
        default:
            break;
        }
        return 1;
    }

    /**
     * After '*', reads one character: '/' completes the two-character closer, otherwise two
     * characters are reported read, and nextToken backs up the second one. For example, "*x"
     * becomes kind 12 with 'x' returned to the stream.
     */
    private final int scanSlash(long active0) {
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            return 1;
        }
        switch (currentChar) {
        case '/':
            if ((active0 & 0x800L) != 0L) {
                return setState(11, 1);
            }
            break;
        default:
            break;
        }
        return 2;
    }

    /**
     * Lexical state 1 uses the small automaton in scanLineEnd from state 0.
     */
    private final int scanSingleLineComment() {
        return scanLineEnd(0, 0);
    }

    /**
     * Same two-half stack scheme as scanTokens, with halves of three slots for states 0 to 2. Line
     * feed or carriage return completes kind 9, and a carriage return also queues state 1 so that
     * a following line feed extends it.
     */
    private final int scanLineEnd(int lState, int pos) {
        int startsAt = 0;
        int depth = 0;
        stackTop = 3;
        stateStack[depth++] = lState;
        int bestToken = Integer.MAX_VALUE;
        for(;;) {
            if (++generation == Integer.MAX_VALUE) resetMarks();
            if (currentChar < 64) {
                long l = 1L << currentChar;
                do {
                    switch (stateStack[--depth]) {
                    case 0:
                        // Bits 10 and 13 are line feed and carriage return, each ending the line
                        // on its own.
                        if ((0x2400L & l) != 0L) {
                            if (bestToken > 9)
                                bestToken = 9;
                        }
                        if (currentChar == 13)
                            stateStack[stackTop++] = 1;
                        break;
                    case 1:
                        // Trace for CR LF: kind 9 is recorded at index 0, then again at index 1 on
                        // the line feed, so the two-character ending becomes one token with
                        // nothing backed up.
                        if (currentChar == 10) {
                            if (bestToken > 9)
                                bestToken = 9;
                        }
                        break;
                    case 2:
                        if (currentChar == 13)
                            stateStack[stackTop++] = 1;
                        break;
                    default:
                        break;
                    }
                } while(depth != startsAt);
            } else if (currentChar < 128) {
                // From character 64 up, no state has a transition, so the scan ends after this
                // round with no new match.
                do {
                    switch (stateStack[--depth]) {
                    default:
                        break;
                    }
                } while(depth != startsAt);
            } else {
                do {
                    switch (stateStack[--depth]) {
                    default:
                        break;
                    }
                } while(depth != startsAt);
            }
            if (bestToken != Integer.MAX_VALUE) {
                tokenKind = bestToken;
                lastState = pos;
                bestToken = Integer.MAX_VALUE;
            }
            ++pos;
            if ((depth = stackTop) == (startsAt = 3 - (stackTop = startsAt))) return pos;
            try { currentChar = stream.readChar(); } catch(IOException e) { return pos; }
        }
    }

    private final int scanFormalComment() {
        switch (currentChar) {
        case '*':
            return scanSlashStar(1024L);
        default:
            break;
        }
        return 1;
    }

    /**
     * Same logic as scanSlash, but for kind 10.
     */
    private final int scanSlashStar(long active0) {
        try {
            currentChar = stream.readChar();
        } catch (IOException e) {			        // could not advance stream
            return 1;
        }
        switch (currentChar) {
        case '/':
            if ((active0 & 0x400L) != 0L) {
                return setState(10, 1);
            }
            break;
        default:
            break;
        }
        return 2;
    }

    /**
     * Membership test for the character class used by states 1 and 5 above 127; only high byte 0
     * is consulted, and every other high byte is outside the set.
     */
    private static final boolean inSetA(int highByte, int highWord, int lowWord, long highBit, long lowBit) {
        switch (highByte) {
        case 0:
            if ((setZero[lowWord] & lowBit) != 0L) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Membership test for name characters above 127: selected high bytes have their own 256-bit
     * tables, and any other high byte is decided by one bit per high byte in setDefault.
     */
    private static final boolean inSetB(int highByte, int highWord, int lowWord, long highBit, long lowBit) {
        switch (highByte) {
        case 0:
            if ((setZeroBits[lowWord] & lowBit) != 0L) {
                return true;
            }
            break;
        case 48:
            if ((setLetterE[lowWord] & lowBit) != 0L) {
                return true;
            }
            break;
        case 49:
            if ((setLetterF[lowWord] & lowBit) != 0L) {
                return true;
            }
            break;
        case 51:
            if ((setLetterG[lowWord] & lowBit) != 0L) {
                return true;
            }
            break;
        case 61:
            if ((setLetterH[lowWord] & lowBit) != 0L) {
                return true;
            }
            break;
        default:
            if ((setDefault[highWord] & highBit) != 0L) {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Starts in lexical state 0 with the given stream.
     */
    public TokenScanner(CharStream stream) {
        this.stream = stream;
    }

    /**
     * Throws through setLexState if the state is outside 0 to 3.
     */
    public TokenScanner(CharStream stream, int lexState) {
        this(stream);
        setLexState(lexState);
    }

    /**
     * Switches to a new stream and clears per-scan state, so an instance can be reused; lexState
     * returns to initialLexState.
     */
    public void reset(CharStream stream) {
        stackTop = 0;
        lastState = 0;
        lexState = initialLexState;
        this.stream = stream;
        resetMarks();
    }

    /**
     * Puts every mark below the restarted generation, so no state looks already queued.
     */
    private final void resetMarks() {
        generation = -2147483647;
        for (int i = 21; i-- > 0;) stateMarks[i] = Integer.MIN_VALUE;
    }

    public void resetWith(CharStream stream, int lexState) {
        reset(stream);
        setLexState(lexState);
    }

    /**
     * Accepts 0 to 3 only; the exception message puts the rejected value between the two errorText
     * pieces.
     */
    public void setLexState(int lState) {
        if (lState >= 4 || lState < 0)
            throw new ParseException(errorText[0] + lState + errorText[1], 2);
        else
            lexState = lState;
    }

    /**
     * Builds a token of the current tokenKind, using the fixed image for that kind if present,
     * otherwise the stream's current image, with begin and end positions taken from the stream.
     */
    protected Token buildToken() {
        Token t = Token.newToken(tokenKind);
        t.kind = tokenKind;
        String image = tokenImages[tokenKind];
        t.image = image != null ? image : stream.getImage();
        t.beginLine = stream.getBeginLine();
        t.beginColumn = stream.getBeginColumn();
        t.endLine = stream.getEndLine();
        t.endColumn = stream.getEndColumn();
        return t;
    }

    /**
     * Returns the next accepted token. Skipped special tokens found before it are chained into its
     * specialToken field, and parts of multi-part tokens are gathered until one is accepted or
     * skipped. At end of input, it returns kind 0.
     */
    public Token nextToken() {
        Token specialToken = null;
        int curPos = 0;

        EOFLoop :
            for (;;) {
                try {
                    // Marks the start of a new token and reads its first character; end of input
                    // here yields the kind 0 token carrying any pending special tokens.
                    currentChar = stream.beginToken();
                } catch (IOException e) {		        // could not advance stream
                    tokenKind = 0;
                    Token token = buildToken();
                    token.specialToken = specialToken;
                    return token;
                }

                text = null;
                tokenLength = 0;
                for (;;) {
                    switch(lexState) {
                    case 0:
                        try {
                            stream.backup(0);
                            // In state 0, tab, line feed, form feed, carriage return and space are
                            // passed over. Each is consumed with beginToken so that the token
                            // start moves past it, and end of input while skipping restarts the
                            // outer loop, which then returns kind 0.
                            while (currentChar <= ' ' && (1L << currentChar & 0x100003600L) != 0L)
                                currentChar = stream.beginToken();
                        } catch(IOException e) {
                            continue EOFLoop;
                        }
                        // Clears the previous match so that each scanner's result reflects only
                        // this attempt.
                        tokenKind = Integer.MAX_VALUE;
                        lastState = 0;
                        curPos = scanStart();
                        break;
                    case 1:
                        tokenKind = Integer.MAX_VALUE;
                        lastState = 0;
                        curPos = scanSingleLineComment();
                        // When the comment scanner matched nothing, a single character becomes
                        // kind 12 at index 0, so comment bodies always advance by at least one
                        // character.
                        if (lastState == 0 && tokenKind > 12)
                            tokenKind = 12;
                        break;
                    case 2:
                        tokenKind = Integer.MAX_VALUE;
                        lastState = 0;
                        curPos = scanFormalComment();
                        if (lastState == 0 && tokenKind > 12)
                            tokenKind = 12;
                        break;
                    case 3:
                        tokenKind = Integer.MAX_VALUE;
                        lastState = 0;
                        curPos = scanMultiLineComment();
                        if (lastState == 0 && tokenKind > 12)
                            tokenKind = 12;
                        break;
                    }
                    if (tokenKind != Integer.MAX_VALUE) {
                        // The scanner may have read past its match; for "42 ", curPos is 3 and
                        // lastState is 1, so one character is backed up.
                        if (lastState + 1 < curPos)
                            stream.backup(curPos - lastState - 1);
                        // Kinds are tested as bits in the masks, so the acceptMask, skipMask and
                        // endMask checks are independent of tokenImages.
                        if ((acceptMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0L) {
                            Token matchedToken = buildToken();
                            matchedToken.specialToken = specialToken;
                            if (nextLexState[tokenKind] != -1)
                                lexState = nextLexState[tokenKind];
                            return matchedToken;
                        } else if ((skipMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0L) {
                            if ((endMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0L) {
                                Token matchedToken = buildToken();
                                // The first special token starts the chain. Each later one points
                                // back to the previous through specialToken and is linked forward
                                // through next, and the returned token gets the most recent one.
                                if (specialToken == null) specialToken = matchedToken;
                                else {
                                    matchedToken.specialToken = specialToken;
                                    specialToken = (specialToken.next = matchedToken);
                                }
                                onToken(matchedToken);
                            } else onToken(null);
                            // Skipped tokens can still change the lexical state; for example, kind
                            // 9 ends a line comment and returns to state 0.
                            if (nextLexState[tokenKind] != -1) lexState = nextLexState[tokenKind];
                            continue EOFLoop;
                        }
                        // Neither accepted nor skipped: the piece becomes part of a longer token,
                        // and scanning resumes at the next character in the same token, possibly
                        // in a new lexical state.
                        appendText();
                        if (nextLexState[tokenKind] != -1)
                            lexState = nextLexState[tokenKind];
                        curPos = 0;
                        tokenKind = Integer.MAX_VALUE;
                        try {
                            // Reads the first character of the next piece; at end of input, the
                            // code falls through and reports a lexical error.
                            currentChar = stream.readChar();
                            continue;
                        } catch (IOException e) {
                            // end of input: report the error below
                        }
                    }
                    // Error path: no kind matched, or the input ended inside a multi-part token.
                    // The end position is recorded, then the next character is read and backed up
                    // to find out whether the stream is at its end.
                    int line = stream.getEndLine();
                    int col = stream.getEndColumn();
                    String image = null;
                    boolean eofSeen = false;
                    try {
                        stream.readChar();
                        stream.backup(1);
                    } catch(IOException e) {
                        eofSeen = true;
                        // At most one character read gives an empty image; otherwise the stream's
                        // image is used.
                        image = curPos <= 1 ? "" : stream.getImage();
                        // The reported error position moves to column 0 of the next line after a
                        // newline, and one column right otherwise.
                        if (currentChar == '\n' || currentChar == '\r') {
                            line++;
                            col = 0;
                        } else
                            col++;
                    }
                    if (!eofSeen) {
                        stream.backup(1);
                        image = curPos <= 1 ? "" : stream.getImage();
                    }
                    throw new ParseException(eofSeen, lexState, line, col, image, currentChar, 0);
                }
            }
    }
    /**
     * Called once for each skipped token with the special token or null; its switch has only a
     * default branch, so it takes no action.
     */
    void onToken(Token t) {
        switch(tokenKind) {
        default : break;
        }
    }

    /**
     * Adds the current piece's length, lastState + 1, to tokenLength. For kind 7 it stores the
     * collected text from stream.getSuffix and backs up one character.
     */
    void appendText() {
        // tokenOffset is the length of the piece just matched.
        tokenOffset = lastState + 1;
        tokenLength += tokenOffset;
        switch(tokenKind) {
        case  7 :
            {
                // First piece: the buffer is created from the suffix; later pieces are appended.
                // Either way, the count restarts at zero.
                if (text == null) {
                    text = new StringBuffer(new String(stream.getSuffix(tokenLength)));
                    tokenLength = 0;
                    stream.backup(1);
                    return;
                }
                text.append(new String(stream.getSuffix(tokenLength)));
                tokenLength = 0;
                stream.backup(1);
                return;
            }
        }
    }
    /**
     * Converts the text to a char array; when the array is shorter than two, its first char is
     * XORed with 110 before decodeString runs.
     */
    private static char[] packChars(String string) {
        char[] array = string.toCharArray();
        if (array.length < 2)
            array[0] ^= 110;
        return array;
    }

    /**
     * XORs each char with one of five key values chosen by its index modulo 5, and interns the
     * result so that equal strings share one instance.
     */
    private static String decodeString(char[] array) {
        int length = array.length;
        for (int i = 0; length > i; i++)
            array[i] ^= (i % 5 == 0 ? '[' : i % 5 == 1 ? '/' :
                i % 5 == 2 ? 29 : i % 5 == 3 ? 'a' : 110);
        return new String(array).intern();
    }
}
