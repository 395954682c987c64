// Stand-in for the host's data-transfer API, which no registry serves.
package org.jkiss.dbeaver;

/**
 * Unlike DBeaver's class, this stub has no message or cause constructors.
 */
public class DBException extends Exception {
}
