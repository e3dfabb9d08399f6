/*
 * Shows a Chinese dictionary page that either lists past searches or displays one search result,
 * depending on whether a keyword came with the launch intent or the saved state. onCreate restores
 * the keyword, binds the views and creates the presenter, then asks it either to search or to load
 * the history. The presenter answers through the HotWordView callbacks, chiefly showChineseResult
 * and showSearchHistory. A result is drawn either in a single-character layout with a stroke-order
 * WebView or in a multi-character layout with a pinyin list, followed by explanations and related
 * words that each open another instance of this activity. A shared counter, raised in onStart and
 * lowered in onStop, decides whether stacked keyword pages show extra buttons that jump back to
 * the home screen.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.binioter.guideview.GuideBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.manager.AudioFocusHelper;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.ui.adapter.ExplainAdapter;
import com.calneria.nordarix.ui.adapter.PinyinAdapter;
import com.nordarix.ui.presenter.ChineseDictPresenter;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.KeyboardLayoutHelper;
import com.calneria.nordarix.widget.CornerLabelView;
import com.calneria.nordarix.widget.DragFloatActionButton;
import com.calneria.nordarix.widget.guide.TextGuide;

import java.io.IOException;
import java.util.List;

import contract.HotWordContract2;

/**
 * Acts as the view half of the hot-word contract and as the shared click listener for the back,
 * home, stroke-order and delete-history controls.
 */
public class DictionaryCNActivity extends BaseActivity
        implements HotWordContract2.HotWordView, View.OnClickListener {
    /**
     * The same key is used for the launch intent extra and for the saved-instance bundle, so
     * restoreKeyWord can read either source with one name.
     */
    private static final String EXTRA_KEY_WORD = "com.calneria.nordarix.intent_extra_param_key_word";
    private ImageView ivBack;
    private ImageView ivBack2;
    private EditText etInput;
    private ImageView ivSearch;
    private LinearLayout llSearchHistory;
    private ImageView ivDeleteHistory;
    private TagFlowLayout flowLayoutHistory;
    private NestedScrollView svContent;
    private LinearLayout llBaseInfoOne;
    private TextView tvHanzi;
    private TextView tvHistory;
    private TagFlowLayout flowLayoutPinyin;
    //更多解释
    private RecyclerView rvExplain;
    private LinearLayout llBaseInfoMore;
    private TextView tvHanziMore;
    private RecyclerView rvPinyinMore;
    private TextView tvBuShou;
    private TextView tvBiHua;
    private TextView tvStrokeOrder;
    private TextView tvStrokeOrderName;
    private LinearLayout llZuci;
    private TagFlowLayout flowLayoutZuci;
    private LinearLayout llSynonym;
    private TagFlowLayout flowLayoutSynonym;
    private LinearLayout llAntonym;
    private TagFlowLayout flowLayoutAntonym;
    private WebView webView;
    private CornerLabelView clvStrokeOrder;
    private DragFloatActionButton dragFloatBackHome;

    /**
     * Assigned only through setPresenter; until then every search or history request is skipped by
     * the null checks.
     */
    private HotWordContract2.HotWordPresenter presenter;
    private PinyinAdapter pinyinAdapter; //拼音
    private ExplainAdapter explainAdapter;

    /**
     * Created lazily on the first playback and reused for every later clip, then released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private AudioFocusHelper audioFocusHelper;

    /**
     * Passing an empty key means no extra is stored, so the new page starts in history mode with
     * keyWord null.
     */
    public static Intent createIntent(Context context){
        return createIntentWithKeyWord(context, "");
    }

    /**
     * An empty or null key is not stored, so getStringExtra later returns null and the page lists
     * search history instead of searching.
     */
    public static Intent createIntentWithKeyWord(Context context, String key){
        Intent intent = new Intent(context, DictionaryCNActivity.class);
        if(!TextUtils.isEmpty(key)){
            intent.putExtra(EXTRA_KEY_WORD, key);
        }
        return intent;
    }

    /**
     * Null means history mode. Any non-null value, even an empty string from saved state, puts the
     * page in search mode and makes it take part in the DEFAULT_COUNT_1 bookkeeping.
     */
    private String keyWord;

    /**
     * Must run after setContentView, because every lookup here searches the inflated
     * activity_dictionary_cn layout; it also wires the listeners and preloads the stroke-order
     * page into the WebView.
     */
    private void initViews(){
        ivBack = findViewById(R.id.iv_back);
        ivBack2 = findViewById(R.id.iv_back2);
        dragFloatBackHome = findViewById(R.id.drag_float_back_home);
        etInput = findViewById(R.id.et_input);
        ivSearch = findViewById(R.id.iv_search);
        svContent = findViewById(R.id.sv_content);
        llBaseInfoOne = findViewById(R.id.ll_baseinfo_one);
        tvHanzi = findViewById(R.id.tv_hanzi);
        tvHistory = findViewById(R.id.tv_history);
        tvHistory.getPaint().setFakeBoldText(true);
        llSearchHistory = findViewById(R.id.ll_search_history);
        ivDeleteHistory = findViewById(R.id.iv_delete_history);
        flowLayoutHistory = findViewById(R.id.flowlayout_history);
        llBaseInfoMore = findViewById(R.id.ll_baseinfo_more);
        tvHanziMore = findViewById(R.id.tv_hanzi_more);
        rvPinyinMore = findViewById(R.id.rv_pinyin_more);
        tvBuShou = findViewById(R.id.tv_bushou);
        tvBiHua = findViewById(R.id.tv_bihua);
        tvStrokeOrder = findViewById(R.id.tv_strokeOrder);
        tvStrokeOrderName = findViewById(R.id.tv_strokeOrderName);
        flowLayoutPinyin = findViewById(R.id.flowlayout_pinyin);
        rvExplain = findViewById(R.id.rv_explain);
        llZuci = findViewById(R.id.ll_zuci);
        flowLayoutZuci = findViewById(R.id.flowlayout_zuci);
        llSynonym = findViewById(R.id.ll_synonym);
        flowLayoutSynonym = findViewById(R.id.flowlayout_synonym);
        llAntonym = findViewById(R.id.ll_antonym);
        flowLayoutAntonym = findViewById(R.id.flowlayout_antonym);
        webView = findViewById(R.id.webView);
        clvStrokeOrder = findViewById(R.id.clv_stroke_order);

        ivBack.setOnClickListener(this);
        ivBack2.setOnClickListener(this);
        dragFloatBackHome.setOnClickListener(this);
        tvHanzi.setOnClickListener(this);
        clvStrokeOrder.setOnClickListener(this);
        ivDeleteHistory.setOnClickListener(this);
        // The keyboard's search action hides the keyboard and then searches with the same rule as
        // the search icon.
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    KeyboardLayoutHelper.hideKeyboard(DictionaryCNActivity.this);
                    //搜索查询操作
                    startSearch();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the search starts.
                return false;
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
        //初始化列表控件
        rvPinyinMore.setLayoutManager(new LinearLayoutManager(DictionaryCNActivity.this));
        // Both lists sit inside the NestedScrollView, so their own nested scrolling is turned off
        // and the outer view does all the scrolling.
        rvPinyinMore.setNestedScrollingEnabled(false);
        // Starts with no data; showChineseResult fills it later through setNewData.
        pinyinAdapter = new PinyinAdapter(null);
        rvPinyinMore.setAdapter(pinyinAdapter);

        rvExplain.setLayoutManager(new LinearLayoutManager(DictionaryCNActivity.this));
        rvExplain.setNestedScrollingEnabled(false);
        explainAdapter = new ExplainAdapter(null);
        rvExplain.setAdapter(explainAdapter);
        //设置WebView的属性
        WebSettings settings = webView.getSettings();
        // JavaScript must be on because showChineseResult drives the stroke animation by calling
        // callJS inside the loaded page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);//自适应分辨率和屏幕
        settings.setLoadWithOverviewMode(true);//使用概览模式适应屏幕
        settings.setDomStorageEnabled(true);//开启localStorage本地缓存
        settings.setUserAgentString("User-Agent:Android");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不缓存
        webView.setWebChromeClient(new WebChromeClient());
        // Any page load with a certificate error is cancelled rather than continued.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//拒绝证书无效的连接
            }
        });
        // Loaded once here, so the page is already in place by the time a single-character result
        // calls into it.
        webView.loadUrl("file:///android_asset/stroke_order3.html");
        // Returning true only for ACTION_MOVE consumes drag moves, so the WebView does not scroll
        // itself inside the outer scroll view; taps and other events still reach it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * On first launch the keyword comes from the intent; after recreation it comes from the bundle
     * written in onSaveInstanceState, which stores keyWord even when it is null.
     */
    private void restoreKeyWord(Bundle savedInstanceState){
        if(savedInstanceState == null){
            keyWord = getIntent().getStringExtra(EXTRA_KEY_WORD);
        }else{
            keyWord = savedInstanceState.getString(EXTRA_KEY_WORD);
        }
    }

    /**
     * Playback starts immediately only when focus is granted. The control object lets the focus
     * helper pause this page's player, or start this same url again, when focus changes later.
     */
    private void playAudio(String url){
        if(audioFocusHelper == null){
            audioFocusHelper = new AudioFocusHelper();
        }
        // The callback captures url, so a later restart through start() replays the clip that
        // asked for focus most recently.
        int focusResult = audioFocusHelper.requestFocus(new AudioFocusHelper.PlaybackControl() {
            @Override
            public void pause() {
                pausePlaying();
            }

            @Override
            public void start() {
                startPlaying(url);
            }
        });
        if(focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            startPlaying(url);
        }
    }

    /**
     * Reuses one player: reset returns it to the idle state, so a new data source can be set even
     * while an earlier clip is playing, which also cuts that clip off.
     */
    private void startPlaying(String url){
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try{
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            // Preparation runs in the background and the prepared listener starts playback, so a
            // remote url does not block the UI thread.
            mediaPlayer.prepareAsync();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * The emptiness check runs on the raw text, so input made only of spaces passes it and is sent
     * to the presenter as an empty string after trim.
     */
    private void startSearch(){
        Editable keyWords = etInput.getText();
        if(!TextUtils.isEmpty(keyWords)){
            if(presenter != null){
                presenter.search(keyWords.toString().trim());
            }
            return;
        }
        showToast("请输入要查询的汉字、词语、成语");
    }

    /**
     * Each related word opens a new stacked instance rather than reloading this one. Every keyword
     * page adds to DEFAULT_COUNT_1 while started.
     */
    private void openWord(String word){
        startActivity(DictionaryCNActivity.createIntentWithKeyWord(this, word));
    }

    /**
     * Only pauses; the player keeps its data source and position, and a later start goes through
     * startPlaying, which resets it.
     */
    private void pausePlaying(){
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
    }

    @Override
    public void setPresenter(HotWordContract2.HotWordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Loading, refresh, empty and error states are not shown by this page; errors reach the user
     * only through showErrorToast.
     */
    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void showError(String msg) {

    }

    /**
     * The flag is written before the guide is scheduled, so the hint appears at most once per
     * install, even if the page closes during the 500 ms delay.
     */
    public void showWriteGuide(){
        boolean isGuided = SPUtils.getPreference("com.calneria.nordarix.pref_key_dictionary_xiezi_guide", false);
        if(!isGuided){
            //标记是已经指引过的
            SPUtils.setPreference("com.calneria.nordarix.pref_key_dictionary_xiezi_guide", true);
            if(svContent != null){
                // The delay gives the result layout time to lay out, so the highlighted
                // stroke-order label has a size and position when the guide measures it.
                svContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GuideBuilder builder = new GuideBuilder();
                                // Highlights the stroke-order label with a dimmed backdrop (alpha
                                // 150 of 255) and rounded padding around the target.
                                builder.setTargetView(clvStrokeOrder)
                                        .setAlpha(150)
                                        .setHighTargetCorner(20)
                                        .setHighTargetGraphStyle(0)
                                        .setHighTargetPadding(10);
                                builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener(){
                                    //Guide显示和消失需要做的事也可以在这监听
                                    @Override
                                    public void onShown() {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                builder.addComponent(new TextGuide("新增写字功能", 16));
                                builder.createGuide().show(DictionaryCNActivity.this);
                            }
                        });
                    }
                }, 500);
            }
        }
    }

    /**
     * Hides the history panel, shows the result area, records the query in history, then fills
     * each section in turn; a section whose data is missing or empty is hidden.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showChineseResult(ChineseModel model) {
        if(model != null){
            llSearchHistory.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
            showWriteGuide();
            String hanzi = model.getHanZi();
            if(!TextUtils.isEmpty(hanzi)){
                // Each shown result is saved under the "hanYu" category, which is the same
                // category loadSearchHistory reads and the delete dialog clears.
                TextbookDao.getInstance(SPUtils.getApp()).addSearchHistory(hanzi.trim(), "hanYu");
                // Length counts UTF-16 units: "你好" has length 2 and takes the word layout, while
                // "你" has length 1 and takes the character layout. A character outside the Basic
                // Multilingual Plane also has length 2 and so takes the word layout.
                if(hanzi.length() > 1){
                    //词语
                    llBaseInfoOne.setVisibility(View.GONE);
                    llBaseInfoMore.setVisibility(View.VISIBLE);
                    tvHanziMore.setText(hanzi);
                    List<ChineseModel.PinYin> pinYinList = model.getPinYins();
                    if(pinYinList != null && !pinYinList.isEmpty()){
                        // The listener is set again on every result and reads from
                        // adapter.getData(), so a tap always matches the list currently shown.
                        pinyinAdapter.setNewData(pinYinList);
                        pinyinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                ChineseModel.PinYin pinYin = (ChineseModel.PinYin) adapter.getData().get(position);
                                if(pinYin != null && !TextUtils.isEmpty(pinYin.getMp3())){
                                    playAudio(pinYin.getMp3());
                                }
                            }
                        });
                    }
                }else{
                    //汉字
                    llBaseInfoOne.setVisibility(View.VISIBLE);
                    llBaseInfoMore.setVisibility(View.GONE);
                    // The stroke canvas width is handed to the page in pixels. If dip2px returns
                    // 300 for 100 dp, the script becomes callJS('你',300).
                    int width = DensityUtil.dip2px(SPUtils.getApp(), 100);
                    // The character is placed between single quotes in the script text, and the
                    // value the page returns is only logged.
                    webView.evaluateJavascript("javascript:callJS('"+hanzi+"',"+width+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtils.e("StrokeOrder", "value--->"+value);
                        }
                    });
                    tvHanzi.setText(hanzi);
                    // Final so the tag click listener below can index the same list that the
                    // adapter draws.
                    final List<ChineseModel.PinYin> pinYinList = model.getPinYins();
                    if(pinYinList != null && !pinYinList.isEmpty()){
                        flowLayoutPinyin.setAdapter(new TagAdapter<ChineseModel.PinYin>(pinYinList) {
                            @Override
                            public View getView(FlowLayout parent, int position, ChineseModel.PinYin pinYin) {
                                View view = getLayoutInflater().inflate(R.layout.adapter_pinyin_item, flowLayoutPinyin, false);
                                TextView pinYinText = view.findViewById(R.id.tv_pinyin);
                                pinYinText.setText(pinYin.getPinYin());
                                String url = pinYin.getMp3();
                                ImageView soundView = view.findViewById(R.id.iv_sound);
                                // The speaker icon appears only for readings that have an mp3 url;
                                // the click handler applies the same check before playing.
                                if(!TextUtils.isEmpty(url)){
                                    soundView.setVisibility(View.VISIBLE);
                                }else{
                                    soundView.setVisibility(View.GONE);
                                }
                                return view;
                            }
                        });
                        flowLayoutPinyin.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout parent) {
                                // Position is the tag's index in pinYinList, because the adapter
                                // was built from that list.
                                ChineseModel.PinYin pinYin = pinYinList.get(position);
                                if(pinYin != null && !TextUtils.isEmpty(pinYin.getMp3())){
                                    final ImageView imageView = view.findViewById(R.id.iv_sound);
                                    // Swaps in the frame animation for about 1.5 seconds and then
                                    // sets a static icon. This runs on a timer, not on audio
                                    // completion, so the icon can stop before or after the clip
                                    // ends.
                                    imageView.setBackgroundResource(R.drawable.word_play_anim);
                                    final Drawable background = imageView.getBackground();
                                    if(background instanceof AnimationDrawable){
                                        ((AnimationDrawable) background).start();//启动动画
                                    }
                                    imageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checks the captured background again, so a view
                                            // whose background was not an AnimationDrawable keeps
                                            // whatever it had.
                                            if(background instanceof AnimationDrawable){
                                                ((AnimationDrawable) background).stop();
                                                imageView.setBackgroundResource(R.drawable.icon_word_playing2);
                                            }
                                        }
                                    }, 1500);
                                    playAudio(pinYin.getMp3());
                                }
                                return true;
                            }
                        });
                    }
                }
            }

            List<ChineseModel.Explain> explains = model.getExplains();
            if(explains != null && !explains.isEmpty()){
                explainAdapter.setNewData(explains);
            }else{
                // Passing null clears the explanations left over from an earlier result.
                explainAdapter.setNewData(null);
            }

            // Zuci, synonym and antonym lists follow one pattern: the section shows only when the
            // list is non-empty, and tapping a tag opens that word on a new page that stacks on
            // this one.
            final List<String> zuciList = model.getZuci();
            if(zuciList != null && !zuciList.isEmpty()){
                llZuci.setVisibility(View.VISIBLE);
                flowLayoutZuci.setAdapter(new TagAdapter<String>(zuciList) {
                    @Override
                    public View getView(FlowLayout parent, int position, String text) {
                        View view = getLayoutInflater().inflate(R.layout.adapter_flowlayout_item, flowLayoutZuci,false);
                        TextView textView = view.findViewById(R.id.tv_zuci);
                        textView.setText(text);
                        return view;
                    }
                });
                flowLayoutZuci.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        openWord(zuciList.get(position));
                        return true;
                    }
                });
            }else{
                llZuci.setVisibility(View.GONE);
            }

            final List<String> synonymList = model.getSynonym();
            if(synonymList != null && !synonymList.isEmpty()){
                llSynonym.setVisibility(View.VISIBLE);
                flowLayoutSynonym.setAdapter(new TagAdapter<String>(synonymList){
                    @Override
                    public View getView(FlowLayout parent, int position, String text) {
                        View view = getLayoutInflater().inflate(R.layout.adapter_flowlayout_item, flowLayoutSynonym,false);
                        TextView textView = view.findViewById(R.id.tv_zuci);
                        textView.setText(text);
                        return view;
                    }
                });
                flowLayoutSynonym.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        openWord(synonymList.get(position));
                        return true;
                    }
                });
            }else{
                llSynonym.setVisibility(View.GONE);
            }

            final List<String> antonymList = model.getAntonym();
            if(antonymList != null && !antonymList.isEmpty()){
                llAntonym.setVisibility(View.VISIBLE);
                flowLayoutAntonym.setAdapter(new TagAdapter<String>(antonymList){
                    @Override
                    public View getView(FlowLayout parent, int position, String text) {
                        View view = getLayoutInflater().inflate(R.layout.adapter_flowlayout_item, flowLayoutAntonym,false);
                        TextView textView = view.findViewById(R.id.tv_zuci);
                        textView.setText(text);
                        return view;
                    }
                });
                flowLayoutAntonym.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        openWord(antonymList.get(position));
                        return true;
                    }
                });
            }else{
                llAntonym.setVisibility(View.GONE);
            }

            // The radical, stroke count, stroke order and stroke name lines are each shown with a
            // fixed label prefix only when their value is non-empty, and hidden otherwise.
            String buShou = model.getBuShou();

            if(!TextUtils.isEmpty(buShou)){
                tvBuShou.setVisibility(View.VISIBLE);
                tvBuShou.setText("部首：" + buShou);
            }else{
                tvBuShou.setVisibility(View.GONE);
            }

            String biHua = model.getBiHua();
            if(!TextUtils.isEmpty(biHua)){
                tvBiHua.setVisibility(View.VISIBLE);
                tvBiHua.setText("笔画：" + biHua);
            }else{
                tvBiHua.setVisibility(View.GONE);
            }

            String strokeOrder = model.getStrokeOrder();
            if(!TextUtils.isEmpty(strokeOrder)){
                tvStrokeOrder.setVisibility(View.VISIBLE);
                tvStrokeOrder.setText("笔顺：" + strokeOrder);
            }else{
                tvStrokeOrder.setVisibility(View.GONE);
            }

            String strokeOrderName = model.getStrokeOrderName();
            if(!TextUtils.isEmpty(strokeOrderName)){
                tvStrokeOrderName.setVisibility(View.VISIBLE);
                tvStrokeOrderName.setText("名称：" + strokeOrderName);
            }else{
                tvStrokeOrderName.setVisibility(View.GONE);
            }
        }else{
            // A null model hides the whole result area but leaves the history panel and search box
            // as they were.
            svContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorToast(String errorMsg) {
        showToast(errorMsg);
    }

    /**
     * Shown only in history mode. Tapping an entry opens it in a new keyword page and closes this
     * one, so going back from the result does not return to the history list.
     */
    @Override
    public void showSearchHistory(final List<HotWordModel> data) {
        if(data != null && !data.isEmpty()){
            llSearchHistory.setVisibility(View.VISIBLE);
            flowLayoutHistory.setAdapter(new TagAdapter<HotWordModel>(data) {
                @Override
                public View getView(FlowLayout parent, int position, HotWordModel hotWordModel) {
                    // Each history tag shows the stored hot word text.
                    View view = getLayoutInflater().inflate(R.layout.adapter_flowlayout_item, flowLayoutPinyin, false);
                    TextView pinYinText = view.findViewById(R.id.tv_zuci);
                    pinYinText.setText(hotWordModel.getHotword());
                    return view;
                }
            });
            flowLayoutHistory.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    openWord(data.get(position).getHotword());
                    // This history page has keyWord null and never raised the counter, so
                    // finishing it does not change the count the new page reads in onCreate.
                    DictionaryCNActivity.this.finish();
                    return true;
                }
            });
        }else{
            llSearchHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            // The text comes from tvHanzi, which only the single-character layout fills; if it is
            // still empty, the tap does nothing.
            case R.id.clv_stroke_order:
                CharSequence word = tvHanzi.getText();
                if(!TextUtils.isEmpty(word)){
                    ActivityNavigator.startHanzi(DictionaryCNActivity.this,word.toString());
                }
                break;
            // Both home controls are made visible only on stacked keyword pages (see onCreate),
            // and both open the main home screen.
            case R.id.drag_float_back_home :
            case R.id.iv_back2 :
                ActivityNavigator.startMainHome(this);
                break;
            // Closes only this page, returning to whatever page is beneath it in the stack.
            case R.id.iv_back :
                this.finish();
                break;

            // Asks for confirmation first; confirming deletes the "hanYu" history from the
            // database and hides the panel without reloading it.
            case R.id.iv_delete_history :
                //删除历史搜索
                new TwoButtonDialog.Builder(this).setTitle("提示")
                        .setMessage("是否清空历史搜索？")
                        .setCancelButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setConfirmButton("清空", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                //执行删除操作
                                TextbookDao.getInstance(SPUtils.getApp()).deleteSearchHistory("hanYu");
                                if(llSearchHistory != null){
                                    llSearchHistory.setVisibility(View.GONE);
                                }
                            }
                        }).build().show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ordering matters here: the layout must exist before initViews, and the keyword must be
        // restored before the mode branch below reads it.
        setContentView(R.layout.activity_dictionary_cn);
        initWindow();
        StatusBarUtils.setStatusBarMode(this, true);
        restoreKeyWord(savedInstanceState);
        initViews();
        // The presenter is expected to register itself through setPresenter; the null checks below
        // cover the case where it does not.
        new ChineseDictPresenter(this);

        if(keyWord != null){
            etInput.setText(keyWord);
            // Puts the cursor at the end of the prefilled keyword.
            etInput.setSelection(keyWord.length());
            //隐藏软键盘
            KeyboardLayoutHelper.hideKeyboard(DictionaryCNActivity.this);
            //查询数据
            if(presenter != null){
                presenter.search(keyWord.trim());
            }
            // DEFAULT_COUNT_1 is raised in onStart and lowered in onStop only for pages opened with
            // a keyword. The calling page's onStop runs after this onCreate, so a count above zero
            // here means another keyword page is still started underneath this one. Only then are
            // the extra back-to-home buttons shown.
            if(AppConstants.DEFAULT_COUNT_1 > 0){
                ivBack2.setVisibility(View.VISIBLE);
                dragFloatBackHome.setVisibility(View.VISIBLE);
            }else{
                ivBack2.setVisibility(View.GONE);
                dragFloatBackHome.setVisibility(View.GONE);
            }
        }else{
            // With no keyword, the page starts in history mode and shows only what the presenter
            // returns for the "hanYu" category.
            if(presenter != null){
                presenter.loadSearchHistory("hanYu");
            }
        }
    }

    /**
     * The player is released and audio focus given up so sound does not continue after the page is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(audioFocusHelper != null){
            audioFocusHelper.abandonFocus();
        }
        if(presenter != null){
            // Clears any loading state the presenter may still be showing when the page goes away.
            presenter.hideLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // keyWord is written before super so the bundle holds it when the system saves state;
        // restoreKeyWord reads it back after recreation.
        if(outState != null){
            outState.putSerializable(EXTRA_KEY_WORD, keyWord);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only keyword pages are counted, so history pages never affect whether later pages show
        // the home buttons.
        if(keyWord != null){
            // Must stay paired with the decrement in onStop under the same keyWord != null
            // condition. Otherwise DEFAULT_COUNT_1 drifts and later pages show or hide the home
            // buttons wrongly.
            AppConstants.DEFAULT_COUNT_1 ++;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart with the same keyWord condition, so each started keyword page adds
        // exactly one to the count while it is visible.
        if(keyWord != null){
            AppConstants.DEFAULT_COUNT_1 --;
        }
    }
}
