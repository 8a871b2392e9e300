/*
 * Declares an empty class with no fields or methods.
 */
package com.drarorel.android.cnkilaw.users;

public class OnUserLanguageSettingListener  {
}
