/*
 * Shows a bottom-anchored, screen-wide dialog listing sentences. Rows can be swiped to delete,
 * long-pressed and dragged to reorder, edited, played and given a voice timbre, either per row or
 * as a default. The nested controller holds all state: build() inflates the layout, binds views
 * and wires the SwipeRecyclerView and SentenceAdapter, and user actions are forwarded to a
 * SentenceListListener. Sentences and timbres may be supplied before or after build(), and a
 * timbre request made while no timbres are loaded is replayed once setTimbres delivers some. A
 * delete and the end of a drag both renumber sort order through saveSentenceOrder.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.ui.adapter.SentenceAdapter;
import com.alvimex.book.utils.TextLengthValidator;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.ScreenUtils;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

/**
 * Each public method forwards to the controller that build() attaches; before that, the setters do
 * nothing and the getters return false or an empty string.
 */
public class SentenceListBottomSheetDialog extends AppCompatDialog {
    private SentenceListController controller;

    public SentenceListBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    public SentenceListBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public void scrollToPosition(int position) {
        if (controller != null) {
            controller.scrollToPosition(position);
        }
    }

    public void setPlayingPosition(int index, boolean playing) {
        if (controller != null)
            controller.setPlayingPosition(index, playing);
    }

    public void setSentences(List<Sentence> sentences) {
        if (controller != null)
            this.controller.setSentences(sentences);
    }


    public void setTimbres(List<VoiceTimbre> timbres){
        if (controller != null){
            controller.setTimbres(timbres);
        }
    }

    public boolean isVip() {
        return controller != null ? controller.vip : false;
    }

    public String getTimbreName() {
        return controller != null ? controller.timbreName : "";
    }

    public String getTimbreId2() {
        return controller != null ? controller.timbreId : "";
    }

    /**
     * Configure with setListener and optionally setSentences or setTimbres, then call build(). It
     * binds the views that initViews and the click handlers use without null checks, and attaches
     * itself to the returned dialog.
     */
    public static class SentenceListController {
        private final Context context;
        SwipeRecyclerView recyclerView;
        private SentenceAdapter adapter;
        private LinearLayout defaultTimbreLayout, expandLayout;
        private TextView expandText, defaultTimbreName, synthesizeButton;
        private ImageView expandIcon, backButton, timbreVipIcon;
        private SentenceListListener listener;
        private List<Sentence> sentences;
        private VoiceTimbreSelectDialog timbreDialog;
        private final List<VoiceTimbre> timbres = new ArrayList<>();
        /**
         * Target of the open timbre request: -2 for none, -1 for the default timbre, 0 or more for
         * that row. The picker callback reads it when a timbre is chosen, and setTimbres uses any
         * value other than -2 to reopen the picker.
         */
        private int pendingPosition = -2;
        private String timbreId,timbreName;
        private boolean vip;

        /**
         * Stores a Boolean on expandLayout, false while the list is collapsed and true while it is
         * expanded.
         */
        private final int expandedTagKey = R.id.key_tag_sentence_text_expanded_or_collapsed;


        public SentenceListController(Context context) {
            this.context = context;
        }

        /**
         * Runs once from build(), after bindViews has looked up every view used here.
         */
        private void initViews() {

            // 1. 设置 RecyclerView 布局管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Turning off change animations makes notifyItemChanged calls, such as the one after
            // an edit, redraw the row in place rather than cross-fading it.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            adapter = new SentenceAdapter();
            // Sentences passed to setSentences before build() are applied here; later calls go
            // straight to the adapter.
            if (sentences != null) {
                adapter.setData(sentences);
            }
            // 2. 设置侧滑删除功能
            recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                    // 创建右侧菜单（左滑显示）- 删除按钮
                    int itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The delete button is 80dp converted to pixels and fills the row's height.
                    int itemWidth = ScreenUtils.dpToPx(context, 80.0F);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                            .setWidth(itemWidth)
                            .setHeight(itemHeight)
                            .setBackgroundColor(0xffff4444) // 红色背景
                            .setText("删除")
                            .setTextColor(Color.WHITE)
                            .setTextSize(14);
                    rightMenu.addMenuItem(deleteItem);
                }
            });

            // 3. 处理删除菜单点击事件
            recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                    // 关闭菜单
                    menuBridge.closeMenu();
                    // 删除当前项
                    Sentence item = adapter.removeAt(adapterPosition);
                    if (item != null && listener != null) {
                        // 通知外部监听器
                        listener.onItemDeleted(adapterPosition, item);
                    }
                    saveSentenceOrder();
                }
            });

            // 4. 设置拖拽排序功能
            recyclerView.setLongPressDragEnabled(true);
            recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
                @Override
                public void onItemDismiss(RecyclerView.ViewHolder holder) {
                }

                @Override
                public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                    // For each row the dragged row is moved over, the data is moved to match. Sort
                    // numbers are not touched here; they are rewritten when the drag ends and
                    // ItemStateChangeListener calls saveSentenceOrder.
                    int fromPosition = srcHolder.getBindingAdapterPosition();
                    int targetPosition = targetHolder.getBindingAdapterPosition();
                    // RecyclerView.NO_POSITION is a holder no longer bound to a row. Returning false
                    // cancels this move step.
                    if (fromPosition == RecyclerView.NO_POSITION || targetPosition == RecyclerView.NO_POSITION) {
                        // 拖拽操作无效，返回 false 取消拖拽
                        return false;
                    }
                    // 移动数据
                    adapter.moveItem(fromPosition, targetPosition);
                    // Returning true tells the touch helper the move was applied, so the drag
                    // continues from the new position.
                    return true;
                }
            });

            recyclerView.setOnItemStateChangedListener(new ItemStateChangeListener(this));

            // Play is forwarded as-is, while timbre and edit taps are handled here by opening the
            // picker for that row or the edit dialog.
            adapter.setListener(new SentenceAdapter.SentenceActionListener() {
                @Override
                public void onPlayClick(int position) {
                    if (listener != null) {
                        // 通知外部监听器
                        listener.onItemPlay(position);
                    }
                }

                @Override
                public void onTimbreClick(int position) {
                    showTimbrePicker(position);
                }

                @Override
                public void onEditClick(int position) {
                    showEditDialog(position);
                }
            });

            recyclerView.setAdapter(adapter);

            expandLayout.setTag(expandedTagKey, false);
            expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the state before this click. When it is false, the click turns
                    // editing on in the adapter and switches to the collapse label and up arrow.
                    // When it is true, the click turns editing off and restores the expand label
                    // and down arrow; the tag is then flipped.
                    Object expandTag = expandLayout.getTag(expandedTagKey);
                    if (expandTag instanceof Boolean) {
                        Boolean expand = (Boolean) expandTag;
                        if (adapter != null) {
                            adapter.setEditable(!expand);
                        }
                        if (expand) {
                            expandText.setText("展开");
                            expandIcon.setImageResource(R.drawable.icon_arrow_down);
                        } else {
                            // 收起
                            expandText.setText("收起");
                            expandIcon.setImageResource(R.drawable.icon_arrow_up);
                        }

                        expandLayout.setTag(expandedTagKey, !expand);
                    }
                }
            });

            // Position -1 asks the picker for the default timbre rather than a row's.
            defaultTimbreLayout.setOnClickListener(v -> {
                showTimbrePicker(-1);
            });

            synthesizeButton.setOnClickListener(v -> {
                if (listener != null) {
                    // The adapter's current list is sent, so its order matches what the user sees
                    // after any drags.
                    List<Sentence> data = adapter.getData();
                    if (data != null) {
                        listener.onSynthesize(data);
                    }
                }
            });


        }

        /**
         * Ignores out-of-range positions; on confirm, the Sentence object held by the adapter is
         * changed in place rather than replaced.
         */
        private void showEditDialog(int position) {
            if (adapter != null) {
                List<Sentence> data = adapter.getData();
                if (data != null && position >= 0 && position < data.size()) {
                    Sentence sentence = data.get(position);
                    String enText = sentence.getDisplayEN();
                    // The hint is shown only when the sentence has no text yet; otherwise its
                    // current text is prefilled.
                    EditTitleDialog editDialog = new EditTitleDialog.Builder(context)
                            .setTitle("编辑句子")
                            .setText(enText).setHint(TextUtils.isEmpty(enText) ? "请输入句子文本内容" : "")
                            .setCancelButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setConfirmButton("确定", new EditTitleDialog.OnEditConfirmListener() {
                                @Override
                                public void onConfirm(DialogInterface dialog, int which, EditText input) {
                                    Editable editTxt = input.getText();
                                    // Empty input does nothing, leaving the dialog open.
                                    if (!TextUtils.isEmpty(editTxt)) {
                                        // 校验文本，返回空表示通过，否则为错误提示
                                        String checkTxt = TextLengthValidator.checkTextLength(editTxt.toString().trim());
                                        if (TextUtils.isEmpty(checkTxt)) {
                                            // Validation and storage both use the trimmed text, so
                                            // entering "  Hi  " saves "Hi" and reports "Hi" to the
                                            // listener.
                                            sentence.setDisplayEN(editTxt.toString().trim());
                                            adapter.notifyItemChanged(position);
                                            if (listener != null) {
                                                listener.onSentenceTextChanged(sentence.getSentenceId(),sentence.getDisplayEN());
                                            }
                                            dialog.dismiss();
                                        } else {
                                            // On a failed check the validator's message goes to
                                            // the listener and the dialog stays open for
                                            // correction.
                                            if (listener != null) {
                                                listener.onTextInvalid(checkTxt);
                                            }
                                        }
                                    }
                                }
                            })
                            .build();
                    editDialog.show();
                }
            }
        }

        /**
         * pendingPosition is set before the timbre check. When no timbres are loaded and
         * onAddSentence is called instead, a later setTimbres can then reopen the picker for the
         * same target.
         */
        private void showTimbrePicker(int position) {
            pendingPosition = position;
            if (timbres.isEmpty()){
                if (listener != null){
                    listener.onAddSentence();
                }
            }else {
                // The picker is built once and reused, so its callback must read pendingPosition
                // at selection time instead of the position passed on the first call; only the
                // title is refreshed on later calls.
                if (timbreDialog == null){
                    // 如果未初始化， 则重新初始化
                    timbreDialog = new VoiceTimbreSelectDialog.Builder(context).
                            setTitle(position == -1 ? "选择默认音色" :"选择音色").
                            setListener(new VoiceTimbreSelectDialog.TimbreSelectListener() {
                                @Override
                                public void onTimbreSelected(String timbreId,String timbreName, boolean vip) {
                                    if (pendingPosition == -1){
                                        applyDefaultTimbre(timbreId, timbreName,  vip);
                                        if (SentenceListController.this.listener != null){
                                            SentenceListController.this.listener.onDefaultTimbreChanged(timbreId, timbreName, vip);
                                        }
                                    }else if (pendingPosition >= 0){
                                        updateItemTimbre(pendingPosition, timbreId, timbreName, vip);
                                        if (SentenceListController.this.listener != null){
                                            SentenceListController.this.listener.onTimbreChanged(pendingPosition, timbreId, timbreName);
                                        }

                                    }
                                    // Both selection and dismissal reset to -2, so a later
                                    // setTimbres does not reopen the picker.
                                    pendingPosition = -2;
                                }

                                @Override
                                public void onDismissed() {
                                    pendingPosition = -2;
                                }
                            }).
                            build();
                } else {
                    // 如果存在了， 则更新显示的 title
                    timbreDialog.setTitleText(position == -1 ? "选择默认音色" :"选择音色");
                }

                // Checks the timbre whose id matches the default id, or for a row that row's
                // timbre id, and unchecks every other one, so the picker opens showing the current
                // choice.
                if (position == -1){
                    for (VoiceTimbre timbre : timbres) {
                        timbre.setCheck(timbreId != null && timbreId.equals(timbre.getId()));
                    }
                }else {
                    if (adapter != null && adapter.getData() != null) {
                        Sentence item = adapter.getData().get(pendingPosition);
                        for (VoiceTimbre timbre : timbres) {
                            timbre.setCheck(item != null && item.getTimbreId().equals(timbre.getId()));
                        }
                    }
                }
                timbreDialog.setTimbres(timbres);

                // setTimbres can call this again while the picker is open, in which case the list
                // is only refreshed rather than shown twice.
                if (!timbreDialog.isShowing()) {
                    timbreDialog.show();
                }
            }
        }

        /**
         * Rewrites each sentence's sort number to its list index, so dragging [A, B, C] into [C,
         * A, B] gives C 0, A 1 and B 2. Rows are then fully rebound, and the listener gets a new
         * list holding the same Sentence objects. A null or empty list returns early, so deleting
         * the last row sends no reorder.
         */
        final void saveSentenceOrder() {
            List<Sentence> data = this.adapter.getData();
            if (data == null || data.isEmpty()) return;

            for (int i = 0; i < data.size(); i++) {
                Sentence item = data.get(i);
                item.setSortNum(i);
            }
            // 数据改变通知
            this.adapter.notifyDataSetChanged();
            if (this.listener != null)
                this.listener.onSentencesReordered(new ArrayList<>(data));
        }

        /**
         * Looks up in the inflated layout every view that initViews and build() use; it must run
         * before initViews.
         */
        private void bindViews(View rootView) {
            backButton = rootView.findViewById(R.id.iv_back);
            expandLayout = rootView.findViewById(R.id.llExpand);
            expandText = rootView.findViewById(R.id.tvExpand);
            expandIcon = rootView.findViewById(R.id.ivExpand);
            recyclerView = rootView.findViewById(R.id.rvSentenceList);
            synthesizeButton = rootView.findViewById(R.id.tvSynthesizeVoice);
            defaultTimbreLayout = rootView.findViewById(R.id.llDefaultTimbre);
            defaultTimbreName = rootView.findViewById(R.id.tvDefaultTimbreName);
            timbreVipIcon = rootView.findViewById(R.id.ivTimbreVip);
        }

        public void updateItemTimbre(int position, String timbreId, String timbreName, boolean vip) {
            if (adapter != null){
                adapter.updateTimbre(position, timbreId, timbreName, vip);
            }
        }

        /**
         * Kept as well as forwarded, so a list set before build() reaches the adapter when
         * initViews creates it.
         */
        public void setSentences(List<Sentence> sentences) {
            if (adapter != null)
                adapter.setData(sentences);
            this.sentences = sentences;
        }

        /**
         * Replaces the contents of the controller's own timbre list. The first timbre marked
         * checked becomes the default, but it is applied only to rows without a timbre of their
         * own. A null or empty argument just clears the list, leaving the default untouched and
         * any pending request waiting.
         */
        public void setTimbres(List<VoiceTimbre> timbres) {
            this.timbres.clear();
            if (timbres != null && !timbres.isEmpty()){
                this.timbres.addAll(timbres);
                for (VoiceTimbre timbre : timbres) {
                    if (timbre.isCheck()){
                        // 更新默认选中的音色名称信息
                        applyTimbreToUnset(timbre.getId(), timbre.getName(), timbre.isVip());
                        break;
                    }
                }
            }
            if (timbreDialog != null && timbreDialog.isShowing()){
                timbreDialog.setTimbres(this.timbres);
            }
            if (!this.timbres.isEmpty()){
                // A request left pending because timbres were missing, or one whose picker is
                // still open, is shown again with the new list.
                if (pendingPosition != -2){
                    // 重新显示弹窗
                    showTimbrePicker(pendingPosition);
                }
            }
        }

        /**
         * Unlike applyTimbreToUnset, this overwrites every row's timbre with the new default. A
         * null name shows the fallback label but is still stored.
         */
        public void applyDefaultTimbre(String timbreId, String timbreName,boolean vip) {
            this.timbreId = timbreId;
            this.timbreName = timbreName;
            this.vip = vip;
            if (defaultTimbreName != null)
                defaultTimbreName.setText(timbreName != null ? timbreName : "默认音色");
            if (timbreVipIcon != null){
                if (vip) {
                    timbreVipIcon.setVisibility(View.VISIBLE);
                }else {
                    timbreVipIcon.setVisibility(View.GONE);
                }
            }
            // 设置默认音色后- 所有句子默认均为该音色
            if (adapter != null){
                List<Sentence> data = adapter.getData();
                if (data == null) return;
                for (int i = 0;i < data.size();i++){
                    adapter.updateTimbre(i,timbreId, timbreName,vip);
                }
            }
        }

        /**
         * The order matters: the controller is attached to the dialog and the views are bound
         * before initViews wires them, and the back button handler is set only after bindViews has
         * found it. Dismissing clears the adapter's selection. The window is placed at the bottom
         * with the BottomDialog_Animation style and made as wide as the screen.
         */
        public SentenceListBottomSheetDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SentenceListBottomSheetDialog dialog = new SentenceListBottomSheetDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.textbook_dialog_sentence_list, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.controller = this;
            bindViews(layout);
            initViews();
            backButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(dialogInterface -> {
                if (adapter != null) {
                    adapter.clearSelection();
                }
            });
            dialog.setContentView(layout);
            // 设置窗口属性（底部弹出效果）
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置窗口动画（从底部弹出）
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.BottomDialog_Animation);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setAttributes(layoutParams);
            }
            return dialog;
        }

        /**
         * Reached through the dialog only after build(), so the adapter exists. A negative index
         * clears the selection without scrolling. Otherwise the row is selected and the scroll is
         * posted to run after pending layout; it checks the item count at that moment, so an index
         * past the end is ignored.
         */
        public void scrollToPosition(int index) {
            if (index < 0){
                adapter.select(-1);
            }else {
                adapter.select(index);
                recyclerView.post(()->{
                    if (index < adapter.getItemCount()){
                        recyclerView.smoothScrollToPosition(index);
                    }
                });
            }
        }


        public void setPlayingPosition(int index, boolean playing) {
            if (adapter != null){
                // Stopping passes -1 rather than the index, so setPlayingPosition(3, false) sends
                // -1 to the adapter.
                adapter.setPlayingPosition(playing ? index : -1);
            }
        }

        /**
         * Sets the default like applyDefaultTimbre but fills only rows whose timbre id is null or
         * empty. For example, of rows with ids "a", "" and null, only the second and third get the
         * new id.
         */
        public void applyTimbreToUnset(String id, String name, boolean vip) {
            this.timbreId = id;
            this.vip = vip;
            this.timbreName = name;
            if (defaultTimbreName != null)
                defaultTimbreName.setText(name != null ? name : "默认音色");
            if (timbreVipIcon != null){
                if (vip) {
                    timbreVipIcon.setVisibility(View.VISIBLE);
                }else {
                    timbreVipIcon.setVisibility(View.GONE);
                }
            }
            // 设置默认音色后- 所有句子默认均为该音色
            if (adapter != null){
                List<Sentence> data = adapter.getData();
                if (data == null) return;
                for (int i = 0;i < data.size();i++){
                    Sentence sentence = data.get(i);
                    if (TextUtils.isEmpty(sentence.getTimbreId())){
                        adapter.updateTimbre(i,id, name,vip);
                    }
                }
            }
        }

        public SentenceListController setListener(SentenceListListener listener) {
            this.listener = listener;
            return this;
        }

    }

    /**
     * Callbacks through which the controller reports user actions; positions are adapter indexes
     * at the moment of the action.
     */
    public interface SentenceListListener {
        void onItemPlay(int position);

        void onTimbreChanged(int position, String timbreId, String name);

        void onDefaultTimbreChanged(String timbreId, String name,boolean vip);

        /**
         * A new ArrayList of the same Sentence objects, each already carrying its new sort number.
         */
        void onSentencesReordered(List<Sentence> copy);

        /**
         * Receives the sentence's id and its trimmed, validated text.
         */
        void onSentenceTextChanged(long id,String sentence);

        void onItemDeleted(int position, Sentence item);

        void onSynthesize(List<Sentence> data);

        void onTextInvalid(String errorMsg);

        void onAddSentence();

        void onPickerDismissed();
    }
}
