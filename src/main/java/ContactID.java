/**
 * Wraps one ContactFeatures object, created with the id and never replaced, since the field is
 * final.
 */
public final class ContactID {

    public final ContactFeatures features;
    
    public ContactID() {
        this.features = new ContactFeatures();
    }

}
