package de.valdafen.izc.tools.baseTools;

/**
 * Small helpers on arrays.
 */
public class arraytools {

    protected arraytools() {
    }

    /**
     * Index of the first element equal to e, or -1 when there is none.
     */
    public static int getElemPosInArray(String[] a, String e) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(e)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One array holding first and then every array of rest, in order.
     */
    public static String[] concatAll(String[] first, String[]... rest) {
        int length = first.length;
        for (String[] array : rest) {
            length += array.length;
        }
        String[] result = java.util.Arrays.copyOf(first, length);
        int offset = first.length;
        for (String[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * A reversed copy; the given array stays as it is.
     */
    public static Object[] arrayReverse(Object[] a) {
        Object[] r = new Object[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[a.length - 1 - i];
        }
        return r;
    }
}
