/**
 * Links a body to a contact and to the other body of that contact.
 */
public final class ContactEdge {

    /**
     * other is the body at the far end; every contact owns one edge in each body's list.
     */
    public Body other;
    public Contact contact;
    public ContactEdge prev;
    public ContactEdge next;

}
