package app.state;

/**
 * Posted on the event bus by the sync when the server refused the session (HTTP 401); the API
 * tasks post its subclasses for the same answer. Has no fields or methods. Instances carry only
 * their type.
 */
public class SessionRefusedEvent {
}
