/*
 * Computes the last element that an integer arithmetic progression actually reaches, using a
 * modulo that never returns a negative remainder.
 */
package unnamed;

public final class ProgressionUtilKt {

    public static final int differenceModulo(int first, int second, int modulus) {
        // Reducing each operand first keeps the subtraction between -modulus and modulus, so it
        // cannot overflow even for extreme first and second values.
        return modulo(modulo(first, modulus) - modulo(second, modulus), modulus);
    }

    public static final int progressionLast(int start, int end, int step) {
        if (step > 0) {
            // Example: start 1, step 3, end 9: modulo(9,3)=0 and modulo(1,3)=1, so the difference
            // is modulo(-1,3)=2 and the last value is 9-2=7; with end 10 the difference is 0 and
            // the last value is 10.
            return start >= end ? end : end - differenceModulo(end, start, step);
        } else if (step < 0) {
            return start <= end ? end : end + differenceModulo(start, end, -step);
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    public static final int modulo(int value, int modulus) {
        int remainder = value % modulus;
        // Java's % keeps the dividend's sign, so -1 % 3 is -1 and the modulus is added to give 2.
        return remainder >= 0 ? remainder : remainder + modulus;
    }
}
