package com.alvimex.book.manager;

/**
 * 管理类常量定义
 */
public final class ManagerConstants {
}
