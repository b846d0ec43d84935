/*
 * Integer-typed setter whose boxed setValue unboxes into setIntValue, so a null value throws
 * NullPointerException.
 */
package app.util.typed;

public abstract class ValueSetter<T> extends TypedBase<T, Integer> {
  public ValueSetter(String name) {
    super(Integer.class, name);
  }

  @Override
  public final void setValue(T object, Integer value) {
    setIntValue(object, value);
  }

  public abstract void setIntValue(T object, int value);
}
