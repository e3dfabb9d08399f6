package com.alvimex.book.utils.common;

public class AppUtils extends com.calneria.baselibrary.utils.AppUtils {
}
