/**
 * Links a body to a contact and to the other body of that contact.
 */
public final class ContactLink {

    public Body other;
    public ContactPair contact;
    public ContactLink prev;
    public ContactLink next;

}
