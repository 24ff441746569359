// Stand-in for Realm's query results (its native engine can't run here): a list of the matching
// objects of the shared in-memory store.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }

    /** Removes these objects from the store. */
    public boolean deleteAllFromRealm() {
        synchronized (Realm.STORE) {
            for (E object : this) {
                Realm.STORE.remove(object);
            }
        }
        clear();
        return true;
    }
}
