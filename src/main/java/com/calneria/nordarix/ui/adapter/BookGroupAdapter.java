/*
 * Shows a list of book groups, where each row holds its own three-column grid of books drawn by an
 * inner BookListAdapter built over that group's book list when the row is bound. Each inner
 * adapter is kept in a map keyed by the row position it was bound at. removeBook, updateBookByIds
 * and updateBookProgress search those adapters, not the group list, so they reach only groups that
 * have been bound. Clicks and long clicks from any grid are passed on as Book objects to the two
 * listeners set here, and setNewData replaces the group contents in place and redraws every row.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.Books;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookGroupAdapter extends RecyclerView.Adapter<BookGroupAdapter.BookGroupViewHolder> {

    /**
     * Backing group list. When the constructor gets a non-empty list, this field is that same
     * caller object, so setNewData's clear and addAll also change the caller's list.
     */
    private final List<Books> books;
    private final Context context;
    private BookClickListener clickListener;
    private BookLongClickListener longClickListener;

    /**
     * Inner grid adapters keyed by the row position they were last bound at. A later bind at the
     * same position replaces the entry, and removeBook and setNewData leave the existing keys as
     * they are.
     */
    private final Map<Integer, BookListAdapter> adapters = new HashMap<>();

    public BookGroupAdapter(Context context, List<Books> list) {
        this.context = context;
        // A null or empty list is replaced by a new ArrayList, so the final field is never null.
        if (list != null && !list.isEmpty()) {
            books = list;
        } else {
            books = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        if (this.books == null) {
            return 0;
        } else {
            return this.books.size();
        }
    }

    public List<Books> getData() {
        // Returns the live list when it has groups. When it is empty, a fresh list is returned, so
        // anything added to that result does not reach the adapter.
        if (this.books == null || this.books.isEmpty()) {
            return new ArrayList<>();
        } else {
            return books;
        }
    }

    /**
     * Searches every bound grid for a book whose publishing id and book id both equal the given
     * book's. It removes the first match in each grid and returns true if any grid had one. If a
     * grid becomes empty, its group is located in the list, dropped, and the rows after it are
     * told they moved.
     */
    public boolean removeBook(Book book) {
        boolean removed = false;
        for (Map.Entry<Integer, BookListAdapter> entry : adapters.entrySet()) {
            BookListAdapter adapter = entry.getValue();
            List<Book> groupBooks = adapter.getData();
            if (!groupBooks.isEmpty()) {
                int size = groupBooks.size();
                for (int i = 0; i < size; i++) {
                    Book groupBook = groupBooks.get(i);
                    String publishingId = groupBook.getPublishingId();
                    String bookId = groupBook.getBookId();
                    // equals is called on the stored ids, so a grid book with a null id would
                    // throw here.
                    if (publishingId.equals(book.getPublishingId()) && bookId.equals(book.getBookId())) {
                        adapter.remove(i);
                        adapter.notifyItemChanged(i);
                        if (adapter.getData().isEmpty()) {
                            int pos = -1;
                            for (int j = 0; j < books.size(); j++) {
                                // == compares object identity, so a group is found only when its
                                // book list is the very list object the grid adapter returns as
                                // its data.
                                if (books.get(j).getBookList() == adapter.getData()) {
                                    pos = j;
                                    break;
                                }
                            }
                            if (pos >= 0) {
                                books.remove(pos);
                                notifyItemRemoved(pos);
                                // Example: with 4 groups and pos 1, the list now has 3, so rows 1
                                // to 2 are marked changed. Visible rows rebind, and
                                // onBindViewHolder stores their grids under the new positions.
                                notifyItemRangeChanged(pos,books.size() - pos);
                            }
                        }
                        removed = true;
                        break;
                    }
                }
            }
        }

        return removed;
    }

    @Override
    public void onBindViewHolder(@NonNull BookGroupViewHolder holder, int position) {
        Books group = books.get(position);
        // Each bind builds a new three-column GridLayoutManager and a new grid adapter, replacing
        // whatever a recycled holder had.
        holder.bookList.setLayoutManager(new GridLayoutManager(context, 3));
        BookListAdapter adapter = new BookListAdapter(group.getBookList(),false);
        holder.bookList.setAdapter(adapter);
        // 关闭 item 刷新动画
        ((SimpleItemAnimator) holder.bookList.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (clickListener != null) {
                    // The position here belongs to the inner grid, so the book is read from that
                    // grid's own data.
                    Book book = (Book) adapter.getData().get(position);
                    clickListener.onBookClick(book);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (longClickListener != null) {
                    Book book = (Book) adapter.getData().get(position);
                    longClickListener.onBookLongClick(book);
                }
                // Returns true even when no listener is set, so the long press is always reported
                // as handled.
                return true;
            }
        });
        // Stores this row's grid under its position, replacing any adapter an earlier bind stored
        // there.
        adapters.put(position, adapter);
    }

    @NonNull
    @Override
    public BookGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Group rows use the adapter_study_history layout, whose rv_booklist view holds the inner
        // grid.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_study_history, parent, false);
        return new BookGroupViewHolder(view);
    }

    /**
     * For each bound grid and each book in it that matches both ids, asks that grid adapter to
     * drop the book's progress. Duplicate copies of one book trigger one call per copy.
     */
    public void updateBookByIds(String publishingId, String bookId) {
        for (Map.Entry<Integer, BookListAdapter> entry : adapters.entrySet()) {
            BookListAdapter adapter = entry.getValue();
            List<Book> books = adapter.getData();
            if (!books.isEmpty()) {
                for (Book book : books) {
                    String idPublishingId = book.getPublishingId();
                    String idBookId = book.getBookId();
                    if (idPublishingId.equals(publishingId) && idBookId.equals(bookId)) {
                        adapter.removeProgress(publishingId, bookId);
                    }
                }
            }
        }
    }

    /**
     * Uses the same search as updateBookByIds, but hands the page to the grid adapter's
     * updateProgress for each matching book.
     */
    public void updateBookProgress(String publishingId, String bookId, int page) {
        for (Map.Entry<Integer, BookListAdapter> entry : adapters.entrySet()) {
            BookListAdapter adapter = entry.getValue();
            List<Book> books = adapter.getData();
            if (!books.isEmpty()) {
                for (Book book : books) {
                    String idPublishingId = book.getPublishingId();
                    String idBookId = book.getBookId();
                    if (idPublishingId.equals(publishingId) && idBookId.equals(bookId)) {
                        adapter.updateProgress(publishingId, bookId, page);
                    }
                }
            }
        }
    }

    public void setOnBookClickListener(BookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnBookLongClickListener(BookLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<Books> list) {
        // A null or empty list is ignored, so this method can't empty the groups.
        if (list != null && !list.isEmpty()) {
            books.clear();
            books.addAll(list);
            notifyDataSetChanged();
        }
    }

    public interface BookClickListener {
        void onBookClick(Book book);
    }

    public interface BookLongClickListener {
        void onBookLongClick(Book book);
    }


    class BookGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * The nested grid RecyclerView, looked up once when the holder is created.
         */
        RecyclerView bookList;

        public BookGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            bookList = itemView.findViewById(R.id.rv_booklist);
        }
    }
}
