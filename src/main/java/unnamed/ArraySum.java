/*
 * Sums an int array from its last index down; an empty array gives 0.
 */
package unnamed;

public class ArraySum {
    
    public static int sum(int[] values) {
        int sum = 0;
        int length = values.length;

        while (length-- > 0) {
            sum += values[length];
        }

        return sum;
    }

}
