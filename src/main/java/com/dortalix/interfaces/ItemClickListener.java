/*
 * Delivers the clicked position and a type tag after a click.
 */
package com.dortalix.interfaces;

public interface ItemClickListener {
    void onClick(int position, String type);
}
