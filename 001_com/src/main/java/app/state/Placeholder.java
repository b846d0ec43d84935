package app.state;

/**
 * Has no fields or methods. Instances carry only their type.
 */
public class Placeholder {
}
