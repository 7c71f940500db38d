/*
 * Checked exception that carries only a message string.
 */
package com.privotor.academia.lite.databases;

public class DbException extends Exception {
    public DbException(final String msg) {
        super(msg);
    }

}
