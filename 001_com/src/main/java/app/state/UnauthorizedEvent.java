package app.state;

/**
 * Posted on the event bus when the server refused the session (HTTP 401), by the API tasks and
 * the sync; the screens ask for the password again.
 */
public class UnauthorizedEvent extends Placeholder {
}
