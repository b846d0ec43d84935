/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.terminal.config;

class EmptyHolder {}
