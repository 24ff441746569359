// Stand-in for the Realm database (its native engine can't run here): one in-memory store shared
// by every instance. A commit calls every registered change listener on the committing thread.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    static final List<Object> STORE = new ArrayList<>();
    private static final List<RealmChangeListener> LISTENERS = new ArrayList<>();

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void addChangeListener(RealmChangeListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public void close() {
    }

    public void beginTransaction() {
    }

    public <E> E copyToRealm(E object) {
        synchronized (STORE) {
            STORE.add(object);
        }
        return object;
    }

    public void commitTransaction() {
        List<RealmChangeListener> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (RealmChangeListener listener : listeners) {
            listener.onChange();
        }
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }
}
