/**
 * Records a grid's rows and cols and allocates one int per row, which the sizing constructor
 * passes to TileDrawer.clearArray.
 */
public final class IntGrid
{
    public IntGrid() { }
    
    public IntGrid( int height, int width )
    {
        cells = new int[ height ];
        
        rows = height;
        cols = width;
        
        TileDrawer.clearArray( cells );
    }
    
    public int rows;
    public int cols;
    public int[] cells;
}
