/**
 * Position plus the contact features, allocated once and reused.
 */
public final class ClipVertex {

    public final Point position;
    public final ContactID features;
    
    public ClipVertex() {
        this.position = new Point();
        this.features = new ContactID();
    }

}
