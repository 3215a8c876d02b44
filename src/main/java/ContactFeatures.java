public final class ContactFeatures {

    public int indexA;
    public int typeA;
    public int indexB;
    public int typeB;
    
    public ContactFeatures() {
        this.indexA = 0;
        this.typeA = 0;
        this.indexB = 0;
        this.typeB = 0;
    }
    
    public final void set(ContactFeatures other) {
        this.indexA = other.indexA;
        this.typeA = other.typeA;
        this.indexB = other.indexB;
        this.typeB = other.typeB;
    }

    public final boolean isEqual(ContactFeatures other) {
        return this.indexA == other.indexA && this.typeA == other.typeA && this.indexB == other.indexB
                && this.typeB == other.typeB;
    }

    public final String toString() {
        // Fields are printed in reverse order: typeB, typeA, indexB, then indexA.
        return "Features: " + "(" + this.typeB + " ," + this.typeA + " ," + this.indexB + " ," + this.indexA + ")";
    }
}
