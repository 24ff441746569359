// Stand-in for Realm's query (its native engine can't run here): filters the shared in-memory
// store by class and by the value of a named field.
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;

public class RealmQuery<E> {

    private final Class<E> mClass;
    private Field mField;
    private String mValue;

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    /**
     * Each call replaces the previous condition, unlike Realm, where chained equalTo calls must
     * all match.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            mField = mClass.getDeclaredField(fieldName);
            mField.setAccessible(true);
            mValue = value;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + mClass.getName(), e);
        }
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.STORE) {
            try {
                for (Object object : Realm.STORE) {
                    if (mClass.isInstance(object) && (mField == null || Objects.equals(mField.get(object), mValue))) {
                        results.add(mClass.cast(object));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
