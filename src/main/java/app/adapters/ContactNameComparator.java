/*
 * Orders contacts by the display name the owning adapter computes, ignoring case.
 * SelectableContactAdapter.addAll uses it to sort, so its fallback chain decides which field is
 * compared.
 */
package app.adapters;

import java.util.Comparator;

class ContactNameComparator implements Comparator<SelectableContactAdapter.Contact> {
    final SelectableContactAdapter owner;

    ContactNameComparator(SelectableContactAdapter selectableContactAdapter) {
        this.owner = selectableContactAdapter;
    }

    @Override
    public int compare(SelectableContactAdapter.Contact contact1, SelectableContactAdapter.Contact contact2) {
        return this.owner.getDisplayName(contact1).toLowerCase().compareTo(this.owner.getDisplayName(contact2).toLowerCase());
    }
}
