/*
 * Orders strings so that runs of ASCII digits compare by numeric size and other runs compare as
 * text, which puts "file9" before "file10". compare walks both strings in step and asks getChunk
 * for the next maximal run of digits or of non-digits in each. It returns at the first pair of
 * chunks that differ. When one string runs out first, the shorter string sorts first.
 */
package se.priratia.utils.comparators;

import java.util.Comparator;

public class AlphanumComparator implements Comparator<String> {
    /**
     * Returns the maximal run starting at marker whose characters are all digits or all
     * non-digits, matching the kind of the first character. marker must be below slength, so the
     * result is never empty.
     */
    private final String getChunk(String s, int slength, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    private final boolean isDigit(char ch) {
        // Only '0' to '9' (codes 48 to 57) count as digits, so other Unicode digits go into text
        // chunks.
        return ch >= 48 && ch <= 57;
    }

    @Override
    public int compare(String str1, String str2) {
        // A null on either side compares equal to anything.
        if (str1 == null || str2 == null) {
            return 0;
        }
        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = str1.length();
        int s2Length = str2.length();
        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = getChunk(str1, s1Length, thisMarker);
            thisMarker += thisChunk.length();
            String thatChunk = getChunk(str2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // Two digit runs without leading zeros differ in length only when their numbers
                // differ in size. For "a10" against "a9", the chunks are "10" and "9", the
                // difference is 1, and "a10" sorts after "a9".
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                result = thisChunk.compareTo(thatChunk);
            }

            if (result != 0)
                return result;
        }

        return s1Length - s2Length;
    }

}
