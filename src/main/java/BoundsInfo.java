/**
 * Holds three lower and three upper integer bounds, a surface area and a last index; a new
 * instance starts with all six bounds at Integer.MAX_VALUE and both other fields at zero.
 */
public final class BoundsInfo {

    public final int[] lowerBounds;
    public final int[] upperBounds;
    public int lastIndex;
    public float surfaceArea;
    
    public BoundsInfo() {
        this.lowerBounds = new int[ 3 ];
        this.upperBounds = new int[ 3 ];
        this.surfaceArea = 0;
        this.lastIndex = 0;
        this.lowerBounds[0] = Integer.MAX_VALUE;
        this.lowerBounds[1] = Integer.MAX_VALUE;
        this.lowerBounds[2] = Integer.MAX_VALUE;
        this.upperBounds[0] = Integer.MAX_VALUE;
        this.upperBounds[1] = Integer.MAX_VALUE;
        this.upperBounds[2] = Integer.MAX_VALUE;
    }
}
