/*
 * Shows a screen with a camera button that, when tapped, asks the host to open a scanner for this
 * fragment's book id. The host receives the request only if the Context it is attached to
 * implements CameraListener, which onAttach checks. Book id, type and subject come from the
 * newInstance arguments on first creation and from saved state after recreation.
 * onSaveInstanceState writes them back under the same keys that onCreate reads.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvimex.book.R;

import com.alvimex.book.utils.common.DebouncedClickListener;

public class BookAddFragment extends Fragment {
    private static final String TAG = "t";
    public static final String ARGUMENT_BOOK_ID = "com.alvimex.textbook.argument_book_id";
    public static final String ARGUMENT_BOOK_TYPE = "com.alvimex.textbook.argument_book_type";
    public static final String ARGUMENT_BOOK_SUBJECT = "com.alvimex.textbook.argument_book_subject";

    private String bookId;
    private String bookType;
    /**
     * "EN" survives only when there are neither arguments nor saved state, because onCreate
     * assigns the subject in both other cases, and Bundle.getString yields null for a missing key.
     */
    private String bookSubject = "EN";

    private LinearLayout cameraButton;
    private CameraListener listener;

    public BookAddFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys match the saved-state keys, so onCreate reads either source the same way.
     */
    public static BookAddFragment newInstance(String bookId, String bookType, String bookSubject) {
        BookAddFragment fragment = new BookAddFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_BOOK_ID, bookId);
        args.putString(ARGUMENT_BOOK_TYPE, bookType);
        args.putString(ARGUMENT_BOOK_SUBJECT, bookSubject);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View root) {

        cameraButton = root.findViewById(R.id.llCamera);

        // With no listener attached, a tap does nothing.
        cameraButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // 打开扫描界面
                if (listener != null) {
                    listener.openScanner(bookId);
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement CameraListener, listener stays null and camera taps are
        // ignored.
        if (context instanceof CameraListener) {
            listener = (CameraListener) context;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so values restored after recreation are
        // the ones last saved.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                bookId = getArguments().getString(ARGUMENT_BOOK_ID);
                bookType = getArguments().getString(ARGUMENT_BOOK_TYPE);
                bookSubject = getArguments().getString(ARGUMENT_BOOK_SUBJECT);
            }
        } else {
            bookId = savedInstanceState.getString(ARGUMENT_BOOK_ID);
            bookType = savedInstanceState.getString(ARGUMENT_BOOK_TYPE);
            bookSubject = savedInstanceState.getString(ARGUMENT_BOOK_SUBJECT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.textbook_fragment_tb_scan_book_add, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putString(ARGUMENT_BOOK_ID, bookId);

        // An empty or null type is not written, so after recreation it comes back as null.
        if (!TextUtils.isEmpty(bookType)) {
            outState.putString(ARGUMENT_BOOK_TYPE, bookType);
        }

        outState.putString(ARGUMENT_BOOK_SUBJECT, bookSubject);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public interface CameraListener {
        void openScanner(String bookId);
    }

}
