/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (the encrypted-database library is not served):
 * the same calls as Android's own cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
