/*
 * Declares request signing for a book plus encrypt, decrypt and password operations keyed by a
 * string.
 */
package com.alvimex.book.utils.sign;

import java.security.GeneralSecurityException;

public interface ISignApi {

    String getSignJson(String bookId, String readType);

    String encrypt(String src, String key) throws GeneralSecurityException;

    String decrypt(String src, String key) throws GeneralSecurityException;

    String getPassword(String key);
}
