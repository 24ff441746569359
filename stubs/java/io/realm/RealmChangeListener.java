// Stand-in for Realm's change listener, in the no-argument form that the app calls.
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
