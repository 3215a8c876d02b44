/**
 * Keeps the world's contacts: creates one when the broad phase finds two overlapping parts and
 * removes it again. Contacts are updated by the world step.
 */
public final class ContactManager {

    /**
     * Head of the doubly linked list of all contacts, joined through prev and next; addPair puts
     * new contacts at the front, and contactCount rises and falls with addPair and destroy.
     */
    public Contact contactList;
    public int contactCount;
    /**
     * Only whether this is null is checked here: when it is set, addPair applies the group,
     * category and mask test.
     */
    public ContactFilter filter;
    /**
     * Gets endContact when a contact that is still touching is destroyed.
     */
    public GameLevel listener;
    public final Broadphase broadphase;

    public ContactManager() {
        this.broadphase = new Broadphase();
    }

    public final void findNewContacts() {
        // Passes this manager to the broad phase, which reports overlapping pairs back through
        // addPair.
        broadphase.updatePairs(this);
    }

    /**
     * Called by the broad phase for two parts whose boxes overlap.
     */
    public final void addPair(Fixture fixtureA, Fixture fixtureB) {
        Body bodyA = fixtureA.body;
        Body bodyB = fixtureB.body;
        // Two parts of the same body never get a contact.
        if (bodyA == bodyB) {
            return;
        }

        // Does a contact already exist?
        for (ContactEdge edge = bodyB.contacts; edge != null; edge = edge.next) {
            // Each contact is linked into both bodies' edge lists, so searching bodyB's list is
            // enough; fixtures are compared in both orders because the contact may have swapped
            // them.
            if (edge.other == bodyA) {
                Fixture a = edge.contact.fixtureA;
                Fixture b = edge.contact.fixtureB;
                if (a == fixtureA && b == fixtureB || a == fixtureB && b == fixtureA) {
                    return;
                }
            }
        }

        // At least one body must be dynamic, and joined bodies collide only if the joint allows it
        if (bodyB.type != 2 && bodyA.type != 2) {
            return;
        }
        // Any single joint between the two bodies with collideConnected false is enough to reject
        // the pair.
        for (JointEdge link = bodyB.joints; link != null; link = link.next) {
            if (link.other == bodyA && !link.joint.collideConnected) {
                return;
            }
        }

        if (filter != null) {
            CollisionFilter filterA = fixtureA.filter;
            CollisionFilter filterB = fixtureB.filter;
            // If both parts share a nonzero group, the group decides on its own: positive always
            // collides, negative never. Otherwise each mask must hold the other's category bit.
            // Example: A category 0x2 mask 0xFFFF, B category 0x4 mask 0x2 gives 0xFFFF&0x4=4 and
            // 0x2&0x2=2, both nonzero, so the pair passes.
            boolean passes = filterA.groupIndex == filterB.groupIndex && filterA.groupIndex != 0
                    ? filterA.groupIndex > 0
                    : (filterA.maskBits & filterB.categoryBits) != 0
                            && (filterA.categoryBits & filterB.maskBits) != 0;
            if (!passes) {
                return;
            }
        }

        // A polygon always comes first when a circle meets a polygon
        Contact contact = fixtureA.shape.type == 0 && fixtureB.shape.type == 1
                ? new Contact(fixtureB, fixtureA)
                : new Contact(fixtureA, fixtureB);
        // Bodies are read again after the possible swap, so edgeA goes to the body of
        // contact.fixtureA.
        bodyA = contact.fixtureA.body;
        bodyB = contact.fixtureB.body;

        contact.prev = null;
        contact.next = contactList;
        if (contactList != null) {
            contactList.prev = contact;
        }
        contactList = contact;

        // edgeA sits in bodyA's list and points at bodyB, and edgeB mirrors it; the duplicate
        // check and destroy both depend on this pairing.
        contact.edgeA.contact = contact;
        contact.edgeA.other = bodyB;
        contact.edgeA.prev = null;
        contact.edgeA.next = bodyA.contacts;
        if (bodyA.contacts != null) {
            bodyA.contacts.prev = contact.edgeA;
        }
        bodyA.contacts = contact.edgeA;

        contact.edgeB.contact = contact;
        contact.edgeB.other = bodyA;
        contact.edgeB.prev = null;
        contact.edgeB.next = bodyB.contacts;
        if (bodyB.contacts != null) {
            bodyB.contacts.prev = contact.edgeB;
        }
        bodyB.contacts = contact.edgeB;
        contactCount++;
    }

    public final void destroy(Contact contact) {
        Body bodyA = contact.fixtureA.body;
        Body bodyB = contact.fixtureB.body;
        // endContact runs before any unlinking, so the listener still sees the contact in all
        // lists.
        if (listener != null && contact.isTouching()) {
            listener.endContact(contact);
        }

        // Unlinks from the world list; the head moves on when this contact was first.
        if (contact.prev != null) {
            contact.prev.next = contact.next;
        }
        if (contact.next != null) {
            contact.next.prev = contact.prev;
        }
        if (contact == contactList) {
            contactList = contact.next;
        }

        // The same unlinking in each body's edge list, including moving that body's head.
        if (contact.edgeA.prev != null) {
            contact.edgeA.prev.next = contact.edgeA.next;
        }
        if (contact.edgeA.next != null) {
            contact.edgeA.next.prev = contact.edgeA.prev;
        }
        if (contact.edgeA == bodyA.contacts) {
            bodyA.contacts = contact.edgeA.next;
        }

        if (contact.edgeB.prev != null) {
            contact.edgeB.prev.next = contact.edgeB.next;
        }
        if (contact.edgeB.next != null) {
            contact.edgeB.next.prev = contact.edgeB.prev;
        }
        if (contact.edgeB == bodyB.contacts) {
            bodyB.contacts = contact.edgeB.next;
        }

        // A contact with points held the bodies apart: wake them
        if (contact.manifold.pointCount > 0) {
            // The bit is set and sleepTime reset only on a body whose bit was clear.
            if ((bodyA.flags & 2) == 0) {
                bodyA.flags |= 2;
                bodyA.sleepTime = 0.0F;
            }
            if ((bodyB.flags & 2) == 0) {
                bodyB.flags |= 2;
                bodyB.sleepTime = 0.0F;
            }
        }
        contactCount--;
    }
}
