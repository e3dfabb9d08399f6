/*
 * Captures the generic type List<Book> as a Guava TypeToken so that Gson can rebuild cached book
 * lists from JSON.
 */
package com.calneria.nordarix.data.remote;

import com.google.common.reflect.TypeToken;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * Desc:我的书架等返回的书籍列表
 */
class BookListTypeToken extends TypeToken<List<Book>> {
    final RemoteDataSource dataSource;

    BookListTypeToken(RemoteDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
