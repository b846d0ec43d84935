package app.state;

/**
 * Posted on the event bus when the server refused the session (HTTP 401); the bus delivers it to
 * SessionRefusedEvent subscribers, the event the sync posts for the same answer.
 */
public class UnauthorizedEvent extends SessionRefusedEvent {
}
