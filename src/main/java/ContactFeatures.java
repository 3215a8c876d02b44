/**
 * Four integers that together identify which edges and vertex produced a contact; set copies all
 * four from another instance, isEqual matches only when all four agree, and toString prints them
 * for debugging.
 */
public final class ContactFeatures {

    public int referenceEdge;
    public int flip;
    public int incidentEdge;
    public int incidentVertex;
    
    public ContactFeatures() {
        this.referenceEdge = 0;
        this.flip = 0;
        this.incidentEdge = 0;
        this.incidentVertex = 0;
    }
    
    public final void set(ContactFeatures other) {
        this.referenceEdge = other.referenceEdge;
        this.flip = other.flip;
        this.incidentEdge = other.incidentEdge;
        this.incidentVertex = other.incidentVertex;
    }

    /**
     * Field-by-field comparison, so two distinct objects holding the same four values count as
     * equal.
     */
    public final boolean isEqual(ContactFeatures other) {
        return this.referenceEdge == other.referenceEdge && this.flip == other.flip
                && this.incidentEdge == other.incidentEdge && this.incidentVertex == other.incidentVertex;
    }

    public final String toString() {
        // Fields are printed in the order incidentVertex, flip, incidentEdge, referenceEdge.
        return "Features: " + "(" + this.incidentVertex + " ," + this.flip + " ," + this.incidentEdge + " ," + this.referenceEdge + ")";
    }
}
