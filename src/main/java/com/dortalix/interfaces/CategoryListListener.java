/*
 * Start and result callbacks for a request returning three status strings plus a list of Category
 * items.
 */
package com.dortalix.interfaces;

import com.dortalix.items.Category;

import java.util.ArrayList;

public interface CategoryListListener {
    void onStart();
    void onResult(String success, String appStatus, String message, ArrayList<Category> categories);
}
