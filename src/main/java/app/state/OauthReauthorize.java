package app.state;

/**
 * Posted on the event bus when a download was refused with HTTP 401; the same event as
 * UnauthorizedEvent and SessionRefusedEvent.
 */
public class OauthReauthorize extends UnauthorizedEvent {
}
