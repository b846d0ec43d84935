/*
 * Declares an empty package-private subclass of Thread with no members of its own.
 */
package device;

class DeviceThread extends Thread {
}
