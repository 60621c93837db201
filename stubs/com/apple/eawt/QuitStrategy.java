/*
 * Stand-in for the macOS application framework (com.apple.eawt), which no registry serves:
 * only the types and members MyWMDesktopApp calls. It is reached only on a Mac, where the real
 * framework comes with the JDK; here it does nothing.
 */
package com.apple.eawt;

public enum QuitStrategy {
    SYSTEM_EXIT_0
}
