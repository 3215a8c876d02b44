/**
 * Holds size bits packed 32 per int, with bit n in bit n & 31 of word n >> 5; toString writes them
 * as 0/1 characters, index 0 first.
 */
public final class BitArray {

    public BitArray(int n) {
        bits = new int[(n - 1 >> 5) + 1];
        size = n;
    }

    public final String toString() {
        char[] cs;
        int n;
        cs = new char[n = this.size];
        while ((n -= 1) > -1) {
            cs[n] = (char) (48 + (this.bits[n >> 5] >> (n & 0x1f) & 1));
        }
        return new String(cs);
    }

    public int[] bits;
    public int size;

}
