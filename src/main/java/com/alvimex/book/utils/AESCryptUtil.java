package com.alvimex.book.utils;

public class AESCryptUtil extends com.calneria.nordarix.util.AESCryptUtil {
}
