/**
 * A clipped point and its contact id, allocated once and reused.
 */
public final class ClipVertex {

    public final Point position;
    /**
     * The id is copied along with the position while clipping, so each point keeps its feature.
     */
    public final ContactID id;
    
    public ClipVertex() {
        this.position = new Point();
        this.id = new ContactID();
    }

}
