/*
 * Lays out a sentence as a wrapping row of tokens, each word colored by its pronunciation score
 * with an optional score badge above it. renderSentence splits the text with a regex into word,
 * punctuation and line-break tokens. It pairs evaluation words with word tokens strictly by order,
 * then rebuilds the FlexboxLayout with one vertical LinearLayout per token. Scores from 0 to 50,
 * from 51 to 85 and above 85 choose the flunk, good and excellent color and badge. Punctuation and
 * unscored words carry over the text color of the token before them.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单词+分数组合视图
 */
public class WordWithScoreView extends FrameLayout {

    /**
     * Used to construct every token view in renderSentence.
     */
    private Context context;
    private FlexboxLayout flexboxLayout;
    /**
     * Last evaluation list passed to renderSentence, set to an empty list rather than null when
     * none is given.
     */
    private List<SpeechEvaluationBean.Word> words;

    public WordWithScoreView(@NonNull Context context) {
        this(context, null);
    }

    public WordWithScoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWithScoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.textbook_word_with_score, this, true);
        flexboxLayout = findViewById(R.id.flexboxLayout);
    }

    /**
     * LINEBREAK marks a newline match, PUNCTUATION marks whatever isPunctuation rejects as a word,
     * and WORD marks the rest.
     */
    enum TokenType {
        WORD, PUNCTUATION, LINEBREAK
    }

    /**
     * One rendered unit: its text plus, for WORD tokens, the evaluation entry attachWords paired
     * with it, or null.
     */
    static class Token {
        private TokenType type;
        private String text;
        private SpeechEvaluationBean.Word word;

        public Token(TokenType type, String text) {
            this.type = type;
            this.text = text;
        }

        public TokenType getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public SpeechEvaluationBean.Word getWord() {
            return word;
        }

        public void setWord(SpeechEvaluationBean.Word word) {
            this.word = word;
        }
    }

    /**
     * Null or empty counts as punctuation. ASCII letters, digits, underscores and apostrophes make a
     * word, with inner hyphens allowed, so "well-known" is one word and gets a score.
     */
    private static boolean isPunctuation(String tokenText) {
        // Pattern.matches must match the whole token, so "can't" is a word while "-x" or "a--b"
        // counts as punctuation.
        if (tokenText == null || tokenText.isEmpty()) {
            return true;
        }

        // 定义单词的正则（字母/数字/撇号）
        String wordRegex = "^[a-zA-Z0-9_']+(?:-[a-zA-Z0-9_']+)*$";

        // 不是单词，就视为标点
        return !Pattern.matches(wordRegex, tokenText);
    }


    // 将 words 按顺序分配给 tokens 中的 WORD 类型
    private List<Token> attachWords(List<Token> tokens, List<SpeechEvaluationBean.Word> words) {
        // Returns the tokens unchanged when either list is null or empty, so word tokens keep a
        // null entry and later show a 0 badge.
        if (tokens == null || tokens.isEmpty() || words == null || words.isEmpty()) {
            return tokens;
        }

        // 只统计 WORD 类型的 token
        List<String> tokenWords = new ArrayList<>();
        for (Token t : tokens) {
            if (t.getType() == TokenType.WORD) {
                tokenWords.add(t.getText().toLowerCase());
            }
        }

        List<String> apiWords = new ArrayList<>();
        for (SpeechEvaluationBean.Word w : words) {
            apiWords.add(w.getWord().toLowerCase());
        }

        // 按顺序分配 Word
        int wordIndex = 0;
        // Pairing is purely positional: the nth WORD token gets the nth entry whatever its text,
        // surplus tokens get null, and surplus entries are ignored. For example, tokens "Hi", ",",
        // "Tom" with entries A and B give Hi→A, ","→null, Tom→B.
        for (Token token : tokens) {
            if (token.getType() == TokenType.WORD && wordIndex < words.size()) {
                token.setWord(words.get(wordIndex));
                wordIndex++;
            } else {
                token.setWord(null);
            }
        }

        return tokens;
    }

    /**
     * 对外暴露的接口：设置句子和单词评测数据
     */
    public void setSentence(String sentence, List<SpeechEvaluationBean.Word> words) {
        // Always shows badges; call renderSentence with showScore false to hide them.
        renderSentence(sentence, words, true);
    }

    /**
     * 渲染：拆分token、挂上 word、生成视图
     */
    public void renderSentence(String sentence, List<SpeechEvaluationBean.Word> words, boolean showScore) {
        // A null or empty sentence returns early and leaves the previous views in place.
        if (TextUtils.isEmpty(sentence)) return;

        // Null becomes an empty list, so attachWords and the words field never hold null.
        if (words == null || words.isEmpty()) {
            //将words设置为空集合
            words = Collections.emptyList();
        }

        this.words = words;

     // 先拆成 token 列表
        List<String> rough = new ArrayList<>();

        // Alternatives are tried in order: a run of word characters joined by apostrophes or
        // hyphens, one ASCII punctuation character, or a newline. Spaces and other characters
        // produce no token. For example, "It's well-known.\n" gives "It's", "well-known", "." and
        // "\n".
        Pattern p = Pattern.compile(
                "(\\b(\\w+(?:['-]\\w+)*)\\b)" +   // 1️⃣ 单词
                        "|([\\p{Punct}])" +               // 2️⃣ 单个标点
                        "|(\\n)"                          // 3️⃣ 换行
        );

        Matcher m = p.matcher(sentence);
        while (m.find()) {
            rough.add(m.group());
        }
        List<Token> tokens = new ArrayList<>();

        for (String t : rough) {
            // The newline is checked first because isPunctuation would also classify "\n" as
            // punctuation.
            if (t.equals("\n")) {
                tokens.add(new Token(TokenType.LINEBREAK, t));
            } else if (isPunctuation(t)) {
                tokens.add(new Token(TokenType.PUNCTUATION, t));
            } else {
                tokens.add(new Token(TokenType.WORD, t));
            }
        }

// 挂词分
        tokens = attachWords(tokens, words);

        // 如果 token 不为空，清空旧视图
        if (!tokens.isEmpty()) {
            // Old views are removed only when tokens exist, so text with no matches, such as only
            // spaces, keeps the previous rendering.
            flexboxLayout.removeAllViews();
        }

        // 文字颜色跨 token 沿用：非单词或无评测数据时保持上一个颜色
        int textColor = Color.parseColor("#fe555c");

        // 遍历生成颜色段
        for (int i = 0; i < tokens.size(); i++) {
            final int flunkColor = Color.parseColor("#fe555c");
            final int goodColor = Color.parseColor("#feb368");
            final int excellentColor = Color.parseColor("#00d1a4");
            final int flunkBackground = R.drawable.score_flunk;
            final int goodBackground = R.drawable.score_good;
            final int excellentBackground = R.drawable.score_excellent;
            int scoreBackground;


            Token node;
            node = tokens.get(i);
            TokenType type = node.getType();

            // 创建每个单词/标点的布局
            LinearLayout linearLayout = new LinearLayout(context);
            // Each token column stacks an optional badge or placeholder above its text.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
            ));
            // Words and line breaks get 4dp of left padding; punctuation gets none, so it sits
            // against the word before it.
            linearLayout.setPadding(type==TokenType.PUNCTUATION?0:ScreenUtils.dp2px(4), 0, 0, 0);

            // 计算 score 和颜色
            int score = -1;
            scoreBackground = flunkBackground;

            if (type == TokenType.WORD) {
                SpeechEvaluationBean.Word w = node.getWord();
                if (w != null) {
                    // Accuracy is rounded, then clamped at 0: 85.4 gives 85 (good), 85.6 gives 86
                    // (excellent), and -3 gives 0 (flunk).
                    score = (int) Math.round(w.getPronAccuracy());
                    score = Math.max(0, score);
                }

                // A word with no paired entry keeps score -1 and matches no branch, so it keeps
                // the previous token's color and the flunk background.
                if (score >= 0 && score <= 50) {
                    textColor = flunkColor;
                    scoreBackground = flunkBackground;
                } else if (score > 50 && score <= 85) {
                    textColor = goodColor;
                    scoreBackground = goodBackground;
                } else if (score > 85) {
                    textColor = excellentColor;
                    scoreBackground = excellentBackground;
                }
            } else {
                score = -1;
                scoreBackground = flunkBackground;
            }

            // Badges need showScore and more than one token, so a one-token sentence shows only
            // its text.
            if (showScore && tokens.size() > 1) {
                // 处理分数为 -1 的情况
                if (score < 0) {
                    // An unscored word's badge therefore reads 0 on the flunk background.
                    score = 0;
                }

                if (type == TokenType.WORD) {
                    // 显示分数
                    TextView scoreView = new TextView(context);
                    scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    scoreView.setTextColor(Color.WHITE);
                    scoreView.setBackgroundResource(scoreBackground);
                    scoreView.setGravity(Gravity.CENTER);
                    scoreView.getPaint().setFakeBoldText(true);
                    scoreView.setText(String.valueOf(score));
                    scoreView.setLayoutParams(new LinearLayout.LayoutParams(
                            ScreenUtils.dp2px(20),
                            ScreenUtils.dp2px(16)
                    ));
                    linearLayout.addView(scoreView);
                } else if (type == TokenType.PUNCTUATION) {
                    // 标点：透明占位，不显示分数
                    TextView placeholderView = new TextView(context);
                    // Punctuation gets a transparent 2dp by 16dp view matching the badge height,
                    // so its text lines up with the word text below the badges; line breaks get no
                    // top view.
                    placeholderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    placeholderView.setTextColor(Color.TRANSPARENT);
                    placeholderView.setText(String.valueOf(score));
                    placeholderView.setGravity(Gravity.CENTER);
                    placeholderView.getPaint().setFakeBoldText(true);
                    placeholderView.setLayoutParams(new LinearLayout.LayoutParams(
                            ScreenUtils.dp2px(2),
                            ScreenUtils.dp2px(16)
                    ));
                    linearLayout.addView(placeholderView);
                }
            }

            // 原文
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(textColor);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // 处理换行符的特殊情况
            if (type == TokenType.LINEBREAK) {
                // A line break becomes an empty 3000dp by 1dp view, far wider than any row, so a
                // wrapping flexbox gives it a row of its own and the next tokens start on a fresh
                // line.
                layoutParams = new LinearLayout.LayoutParams(
                        ScreenUtils.dip2px(context, 3000),
                        ScreenUtils.dip2px(context, 1)
                );
                textView.setText("");
            } else {
                textView.setText(node.getText());
            }

            textView.setLayoutParams(layoutParams);
            linearLayout.addView(textView);
            flexboxLayout.addView(linearLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
