package com.valtetra.common.shiro.realms;

import org.apache.commons.text.similarity.LevenshteinResults;

import java.util.Arrays;

/**
 * An algorithm for measuring the difference between two character sequences.
 * This is the number of changes needed to change one sequence into another,
 * where each change is a single character modification (deletion, insertion
 * or substitution).
 */
public class EditDistance implements org.apache.commons.text.similarity.EditDistance<LevenshteinResults> {

    /**
     * Singleton, thread safe instance.
     */
    private static final EditDistance INSTANCE = new EditDistance();

    /**
     * Returns a singleton instance of the EditDistance algorithm. As the
     * implementation is thread safe only one instance is ever needed.
     * <p>
     * The returned instance has no threshold.
     * </p>
     *
     * @return the shared instance
     */
    public static EditDistance getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the threshold to stop the algorithm when the distance raises above
     * the threshold.
     */
    private final Integer threshold;
    /**
     * Default constructor. In this case the threshold is set to <code>null</code>
     * and the algorithm runs until the edit distance is found.
     */
    public EditDistance(){
        this(null);
    }

    /**
     * Constructor which instantiates the EditDistance with a maximum threshold value.
     * When the calculated distance goes above the provided threshold the algorithm
     * returns a distance of -1.
     *
     * @param threshold The maximum distance to determine
     */
    public EditDistance(final Integer threshold){
        if(threshold != null && threshold < 0){
            throw new IllegalArgumentException(IIIiIiiiIIII.true_(""));
        }
        this.threshold = threshold;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public LevenshteinResults apply(final CharSequence left, final CharSequence right) {
        if(threshold != null){
            return withinThreshold(left, right, threshold);
        } else {
            return unbounded(left, right);
        }
    }

    /**
     * Walks the filled matrix back from the bottom right corner to the top left
     * and counts the insertions, deletions and substitutions on the way.
     */
    private static LevenshteinResults traceBack(CharSequence first, CharSequence second, int[][] trace, boolean swapped) {
        int deletions = 0;
        int insertions = 0;
        int substitutions = 0;
        int row = second.length();
        int col = first.length();
        while (row >= 0 && col >= 0) {
            int left = col == 0 ? -1 : trace[row][col - 1];
            int up = row == 0 ? -1 : trace[row - 1][col];
            int diagonal = row > 0 && col > 0 ? trace[row - 1][col - 1] : -1;
            if (left == -1 && up == -1 && diagonal == -1) {
                break;
            }
            int current = trace[row][col];

            // matching characters need no operation
            if (col > 0 && row > 0 && first.charAt(col - 1) == second.charAt(row - 1)) {
                row--;
                col--;
                continue;
            }

            boolean deleted = false;
            boolean inserted = false;
            // When the strings were swapped, insertions and deletions change places
            if (current - 1 == left && current <= diagonal && current <= up || diagonal == -1 && up == -1) {
                col--;
                if(swapped){
                    insertions++;
                    inserted = true;
                } else {
                    deletions++;
                    deleted = true;
                }
            } else if (current - 1 == up && current <= diagonal && current <= left || diagonal == -1 && left == -1) {
                row--;
                if(swapped){
                    deletions++;
                    deleted = true;
                } else {
                    insertions++;
                    inserted = true;
                }
            }

            if (!inserted && !deleted) {
                col--;
                row--;
                substitutions++;
            }
        }
        return new LevenshteinResults((insertions+deletions+substitutions), insertions, deletions, substitutions);
    }

    private static LevenshteinResults withinThreshold(CharSequence first, CharSequence second, int threshold) {
        if(first == null || second == null){
            throw new IllegalArgumentException(IIIiiiiiIIIi.true__2(""));
        }
        if(threshold < 0){
            throw new IllegalArgumentException(IIIiIiiiIIII.true_(""));
        }

        int firstLength = first.length();
        int secondLength = second.length();
        int i, j; // iterate through first and second
        char c; // current character of second

        if(firstLength == 0){
            if(secondLength <= threshold){
                return new LevenshteinResults(secondLength, secondLength, 0, 0);
            } else {
                return new LevenshteinResults(-1, 0, 0, 0);
            }
        } else if(secondLength == 0){
            if(firstLength <= threshold){
                return new LevenshteinResults(firstLength, 0, firstLength, 0);
            } else {
                return new LevenshteinResults(-1, 0, 0, 0);
            }
        }
        // Keep the shorter sequence as 'first' so the cost arrays stay small
        boolean swapped = false;
        CharSequence temp;
        if(firstLength>secondLength){
            temp = first;
            first = second;
            second = temp;
            i = firstLength;
            firstLength = secondLength;
            secondLength = i;
            swapped = true;
        }

        int[] oldD; // previous cost row
        int[] newD; // current cost row
        int[] swap; // temp array

        oldD = new int[firstLength + 1];
        newD = new int[firstLength + 1];
        // Matrix of all calculated costs, used to trace back the operations
        int[][] trace = new int[secondLength+1][firstLength+1];
        for (i = 0; i <= firstLength; i++){
            trace[0][i] = i;
        }
        for (j = 0; j <= secondLength; j++){
            trace[j][0] = j;
        }

        // Only the band of width 'threshold' around the diagonal is calculated
        int start = Math.min(firstLength, threshold)+1;
        for (i=0;i<start;i++){
            oldD[i] = i;
        }
        Arrays.fill(oldD, start, oldD.length, Integer.MAX_VALUE);
        Arrays.fill(newD, Integer.MAX_VALUE);

        // calculate matrix
        for (j = 1; j <= secondLength; j++) {
            c = second.charAt(j-1);
            newD[0] = j;

            int min = Math.max(1, j-threshold);
            int max = j > (Integer.MAX_VALUE - threshold) ? firstLength : Math.min(firstLength, j+threshold);
            if(min > max){
                return new LevenshteinResults(-1, 0, 0, 0);
            }
            if(min > 1){
                newD[min-1] = Integer.MAX_VALUE;
            }

            for (i = min; i <= max; i++) {
                if(first.charAt(i-1) == c){
                    // When the characters are identical no operation is necessary.
                    newD[i] = oldD[i-1];
                } else{
                    // Otherwise take the cheapest of substitution, deletion and insertion
                    newD[i] = 1 + Math.min(Math.min(newD[i-1], oldD[i]), oldD[i-1]);
                }
                trace[j][i] = newD[i];
            }
            swap = oldD;
            oldD = newD;
            newD = swap;
        }
        // if the last value is below or equal to the threshold we can calculate the trace
        if(oldD[firstLength] <= threshold){
            return traceBack(first, second, trace, swapped);
        } else{
            return new LevenshteinResults(-1, 0, 0, 0);
        }
    }

    private static LevenshteinResults unbounded(CharSequence first, CharSequence second) {
        if(first == null || second == null){
            throw new IllegalArgumentException(IIIiiiiiIIIi.true__2(""));
        }
        int n = first.length();
        int m = second.length();

        if(n==0){
            return new LevenshteinResults(m, m, 0, 0);
        }
        if(m==0){
            return new LevenshteinResults(n, 0, n, 0);
        }

        int i; // iterates through String 1
        int j; // iterates through String 2

        // Keep the shorter sequence as 'first' so the cost arrays stay small
        boolean swapped = false;
        CharSequence temp;
        if(n>m){
            temp = first;
            first = second;
            second = temp;
            i = n;
            n = m;
            m = i;
            swapped = true;
        }

        int p[]; //'previous' cost array, horizontally
        int d[]; // cost array, horizontally
        int _d[]; //placeholder to assist in swapping p and d

        char t_j; // jth character of String 2

        int cost; // cost

        p = new int[n+1];
        d = new int[n+1];
        // Matrix of all calculated costs, used to trace back the operations
        int[][] trace = new int[m+1][n+1];
        for (i = 0; i <= n; i++) {
            trace[0][i] = i;
        }
        for (j = 0; j <= m; j++) {
            trace[j][0] = j;
        }

        // fill in starting table values
        for (i = 0; i <= n; i++) {
            p[i] = i;
        }

        // iterates through t
        for (j = 1; j <= m; j++) {
            t_j = second.charAt(j-1);
            d[0] = j;

            // iterates through s
            for (i = 1; i <= n; i++) {
                cost = first.charAt(i-1)==t_j ? 0 : 1;
                // minimum of cell to the left+1, to the top+1, diagonally left and up +cost
                d[i] = Math.min(Math.min(d[i-1]+1, p[i]+1),  p[i-1]+cost);
                trace[j][i] = d[i];
            }

            // copy current distance counts to 'previous row' distance counts
            _d = p;
            p = d;
            d = _d;
        }

        return traceBack(first, second, trace, swapped);
    }
    /**
     * Returns the configured threshold. When the calculated distance goes above the provided threshold
     * the algorithm returns a distance of -1.
     * <p>
     * When no threshold exists the value <code>null</code> is returned.
     * </p>
     *
     * @return The configured threshold of the algorithm
     */
    public Integer getThreshold(){
        return threshold;
    }
}
