/**
 * Links a body to a contact and to the other body of that contact.
 */
public final class ContactLink {

    public Body other;
    public Contact contact;
    public ContactLink prev;
    public ContactLink next;

}
