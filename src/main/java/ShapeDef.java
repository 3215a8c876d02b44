/**
 * Plain holder; 0 is a circle and 1 is a polygon, as in ContactBuffer.
 */
public final class ShapeDef {

    public float radius;
    public int type;


}
