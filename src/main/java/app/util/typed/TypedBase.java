package app.util.typed;

import android.util.Property;

/**
 * A named property of T holding a V, written through setValue.
 */
public abstract class TypedBase<T, V> extends Property<T, V> {
    public TypedBase(Class<V> type, String name) {
        super(type, name);
    }

    public abstract void setValue(T object, V value);

    @Override
    public void set(T object, V value) {
        setValue(object, value);
    }
}
