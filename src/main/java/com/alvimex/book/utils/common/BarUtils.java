package com.alvimex.book.utils.common;

public class BarUtils extends StatusBarUtils {
}
