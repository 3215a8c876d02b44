/**
 * Wraps the contact features so they can be shared by reference.
 */
public final class FeatureHolder {

    public final ContactFeatures features;
    
    public FeatureHolder() {
        this.features = new ContactFeatures();
    }

}
