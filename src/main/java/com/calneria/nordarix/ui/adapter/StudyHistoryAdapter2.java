/*
 * Shows study history as a vertical list of groups, each Books entry rendered as a three-column
 * grid of its books by its own BookListAdapter. Each bind creates a fresh inner adapter and
 * records it in adapterMap under the group's position. The progress, download-end and delete
 * methods work by scanning those recorded inner adapters for books with the same publishing id and
 * book id. Taps and long taps on inner items are passed out as the Book through the two sub-item
 * listeners, and deleteBook removes a group once its last book is gone and re-keys adapterMap to
 * the new positions.
 */
package com.calneria.nordarix.ui.adapter;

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

public class StudyHistoryAdapter2 extends RecyclerView.Adapter<StudyHistoryAdapter2.ViewHolder> {

    /**
     * Outer position to the inner adapter last bound there; entries are only overwritten, cleared
     * or re-keyed, so a position not rebound keeps its last adapter.
     */
    private final Map<Integer,BookListAdapter> adapterMap = new HashMap<>();

    private final Context mContext;
    private final List<Books> booksList;

    public StudyHistoryAdapter2(Context mContext, List<Books> booksList) {
        this.mContext = mContext;
        // A non-empty list is kept as the same object, so setNewData and deleteBook change the
        // caller's list too; null or empty gets a private list.
        if (booksList == null || booksList.isEmpty()) {
            this.booksList = new ArrayList<>();
        } else {
            this.booksList = booksList;
        }
    }

    private OnSubItemClickListener onSubItemClickListener;
    private OnSubItemLongClickListener onSubItemLongClickListener;

    public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
        this.onSubItemClickListener = onSubItemClickListener;
    }

    public void setOnSubItemLongClickListener(OnSubItemLongClickListener onSubItemLongClickListener) {
        this.onSubItemLongClickListener = onSubItemLongClickListener;
    }

    /**
     * Null or empty input is ignored, so this cannot empty the adapter; the map is cleared because
     * every position will be rebound with new inner adapters.
     */
    public void setNewData(List<Books> booksList) {
        if (booksList != null && !booksList.isEmpty()) {
            this.booksList.clear();
            this.booksList.addAll(booksList);
            adapterMap.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * When empty, a new list is returned, so changes to that result do not reach the adapter.
     */
    public List<Books> getData() {
        return booksList == null || booksList.isEmpty() ? new ArrayList<>() : booksList;
    }

    @Override
    public StudyHistoryAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_study_history, parent, false);
        return new StudyHistoryAdapter2.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull StudyHistoryAdapter2.ViewHolder holder, int position) {
        Books books = booksList.get(position);
        holder.recyclerView.setHasFixedSize(true);
        // A new grid manager and inner adapter are made on every bind; the inner adapter shows
        // this group's book list.
        holder.recyclerView.setLayoutManager(
                new GridLayoutManager(mContext,
                        3));
        BookListAdapter adapter = new BookListAdapter(books.getBookList(), false);
        holder.recyclerView.setAdapter(adapter);
        // 禁止更新动画
        ((SimpleItemAnimator) holder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (onSubItemClickListener != null) {
                    // position here is the index inside the inner grid, not the outer group.
                    Book book = (Book) adapter.getData().get(position);
                    onSubItemClickListener.onItemClick(book);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (onSubItemLongClickListener != null) {
                    Book book = (Book) adapter.getData().get(position);
                    onSubItemLongClickListener.onItemLongClick(book);
                }
                // The long tap is always consumed, even with no listener set.
                return true;
            }
        });
        // Replaces whatever adapter this position held before, so the scans below see the latest
        // binding.
        adapterMap.put(position,adapter);
    }

    @Override
    public int getItemCount() {
        return booksList == null ? 0 : booksList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_booklist);
        }
    }

    /**
     * Every matching book in every recorded inner adapter triggers updateProgress, so a book
     * present in two groups is updated in both.
     */
    public void setItemProgress(String publishingId, String bookId, int progress) {
        //找个那个适配器再找到条目
        for (Map.Entry<Integer, BookListAdapter> entry : adapterMap.entrySet()){
            BookListAdapter adapter = entry.getValue();
            List<Book> bookList = adapter.getData();
            if (!bookList.isEmpty()){
                for (Book book : bookList){
                    if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)){
                        adapter.updateProgress(publishingId, bookId, progress);
                    }
                }
            }
        }
    }

    /**
     * Same scan as setItemProgress, but calls removeProgress on each adapter holding the book.
     */
    public void setItemDownloadEnd(String publishingId, String bookId) {
        for (Map.Entry<Integer, BookListAdapter> entry : adapterMap.entrySet()){
            BookListAdapter adapter = entry.getValue();
            List<Book> bookList = adapter.getData();
            if (!bookList.isEmpty()){
                for (Book book : bookList){
                    if (book.getPublishingId().equals(publishingId) && book.getBookId().equals(bookId)){
                        adapter.removeProgress(publishingId, bookId);
                    }
                }
            }
        }
    }

    public boolean deleteBook(Book book) {
        boolean hasBook = false;
        // Iterates a copy of the values because adapterMap is rebuilt inside the loop when a group
        // is removed.
        for (BookListAdapter adapter : new ArrayList<>(adapterMap.values())){
            List<Book> bookList = adapter.getData();
            if (!bookList.isEmpty()){
                // size is read once; the break right after a removal keeps i from running past the
                // shortened list.
                int size = bookList.size();
                for (int i = 0; i < size; i++){
                    Book tempBook = bookList.get(i);
                    if (tempBook.getPublishingId().equals(book.getPublishingId()) && tempBook.getBookId().equals(book.getBookId())){
                        adapter.remove(i);
                        adapter.notifyItemChanged(i);
                        if (adapter.getData().isEmpty()){
                            // The group's position is found by identity, as the key whose value is
                            // this inner adapter.
                            int key = -1;
                            for (Map.Entry<Integer, BookListAdapter> e : adapterMap.entrySet()){
                                if (e.getValue() == adapter) key = e.getKey();
                            }
                            // Drops the emptied group from the outer list and its row from the
                            // view.
                            booksList.remove(key);
                            notifyItemRemoved(key);
                            // Keys above the removed group move down by one and the removed key is
                            // dropped; e.g. keys {0, 1, 2} with group 1 emptied become {0, 1},
                            // where 1 now holds the adapter that was at 2. A new map is built
                            // because shifting keys in place would overwrite entries.
                            Map<Integer, BookListAdapter> shifted = new HashMap<>();
                            for (Map.Entry<Integer, BookListAdapter> e : adapterMap.entrySet()){
                                if (e.getKey() != key) shifted.put(e.getKey() > key ? e.getKey() - 1 : e.getKey(), e.getValue());
                            }
                            adapterMap.clear();
                            adapterMap.putAll(shifted);
                            // Rebinds every row from the removed position to the end so they match
                            // the shortened list.
                            notifyItemRangeChanged(key, booksList.size() - key);
                        }
                        hasBook = true;
                        // Stops at the first match in this adapter, but the outer loop still
                        // checks the other groups, so the book is removed from each group that
                        // holds it; the result is true if any removal happened.
                        break;
                    }
                }
            }
        }
        return hasBook;
    }

    public interface OnSubItemClickListener {
        void onItemClick(Book book);
    }

    public interface OnSubItemLongClickListener {
        void onItemLongClick(Book book);
    }
}
