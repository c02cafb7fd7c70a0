/*
 * Delivers a numeric result code and a message after a click.
 */
package com.dortalix.interfaces;

public interface ItemClickListener {
    void onClick(int code, String message);
}
