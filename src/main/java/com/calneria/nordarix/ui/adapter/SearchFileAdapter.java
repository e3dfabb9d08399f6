/*
 * Lists files found by a search, showing each file's name and parent directory. Taps are reported
 * through an optional listener. When a keyword is set, the name and that keyword go to
 * StringUtils.highlightKeywords, which writes into a buffer. That buffer is parsed as HTML for the
 * name text. Without a keyword the plain name is shown. setKeyword only stores the value, so rows
 * pick it up the next time they are bound.
 */
package com.calneria.nordarix.ui.adapter;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFileAdapter extends RecyclerView.Adapter<SearchFileAdapter.FileViewHolder> {
    private List<File> files;
    String keyword;

    public SearchFileAdapter(List<File> files) {
        this.files = files;
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        File file = files.get(position);
        // Null and empty keywords both take the plain-name branch.
        if (!TextUtils.isEmpty(keyword)) {
            ArrayList<String> keys = new ArrayList<>();
            keys.add(keyword);
            StringBuffer sb = new StringBuffer();
            StringUtils.highlightKeywords(file.getName(),keys,sb);
            // The two-argument Html.fromHtml exists from API 24 (N) onward, and older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.nameText.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
            }else {
                holder.nameText.setText(Html.fromHtml(sb.toString()));
            }
        }else {
            holder.nameText.setText(file.getName());
        }
        holder.pathText.setText(file.getParent());
        // The listener is read when the row is clicked, not when it is bound, so a listener set
        // after binding still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFileClicked(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_file,
                parent,
                false);
        return new FileViewHolder(itemView);
    }

    public void setKeyword(String keyword) {
        // Stores null as an empty string, so after this call the field never holds null.
        this.keyword = TextUtils.isEmpty(keyword)?"":keyword;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView pathText;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            // text1 shows the file name and text2 shows the parent path.
            nameText = itemView.findViewById(R.id.text1);
            pathText = itemView.findViewById(R.id.text2);
        }
    }

    public interface OnFileClickListener {
        void onFileClicked(File file);
    }

    private OnFileClickListener listener;

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.listener = listener;
    }
}
