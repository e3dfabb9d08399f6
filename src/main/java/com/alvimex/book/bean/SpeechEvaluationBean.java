/*
 * Holds a pronunciation scoring result as a tree. The top level carries overall accuracy,
 * completion, fluency and a suggested score, plus a list of per-word results, and each word holds
 * its own list of per-phoneme results. Every level carries its own match tag, time offsets and
 * accuracy. The class is a plain mutable holder without Parcelable support, so Sentence and
 * SubSentence leave it out when they are parceled.
 */
package com.alvimex.book.bean;

import java.util.List;

/**
 *备注: 语音评测结果
 */
public class SpeechEvaluationBean {
    private double PronAccuracy;    //话音准确度
    /**
     * Completion is a float while the other three scores are doubles; the getter and setter types
     * must change together with the field.
     */
    private float PronCompletion;   //完整度评分
    private double PronFluency;     //流畅度评分
    private double SuggestedScore;  //建议评分
    /**
     * Null until set; getWords returns this list itself, not a copy, so callers that edit it
     * change this result.
     */
    private List<Word> Words;       //每个单词详细评测内容

    public double getPronAccuracy() {
        return PronAccuracy;
    }

    public float getPronCompletion() {
        return PronCompletion;
    }

    public double getPronFluency() {
        return PronFluency;
    }

    public double getSuggestedScore() {
        return SuggestedScore;
    }

    public List<Word> getWords() {
        return Words;
    }

    /**
     * The setters assign lower-case parameters to capitalised fields, so the names never clash and
     * no this qualifier is needed.
     */
    public void setPronAccuracy(double pronAccuracy) {
        PronAccuracy = pronAccuracy;
    }

    public void setPronCompletion(float pronCompletion) {
        PronCompletion = pronCompletion;
    }

    public void setPronFluency(double pronFluency) {
        PronFluency = pronFluency;
    }

    public void setSuggestedScore(double suggestedScore) {
        SuggestedScore = suggestedScore;
    }

    public void setWords(List<Word> words) {
        Words = words;
    }

    /**
     * One word's result inside Words: the reference text, the word actually heard, timing offsets,
     * scores and its own phoneme list.
     */
    public static class Word {
        private int MatchTag;           //匹配结果
        private long MemBeginTime;      //开始时间偏移
        private long MemEndTime;        //结束时间偏移
        private List<PhoneInfo> PhoneInfos;
        private double PronAccuracy;    //准确度
        private double PronFluency;     //流畅度
        private String ReferenceWord;   //单词
        private String Word;            //实际读到的单词
        /**
         * Unlike the capitalised fields, this one is public; nothing in this class derives it from
         * MatchTag or the accuracy values, so whatever code marks a word must set it.
         */
        public boolean match;        //用于标记：单词是否被正确读出

        public int getMatchTag() {
            return MatchTag;
        }

        public long getMemBeginTime() {
            return MemBeginTime;
        }

        public long getMemEndTime() {
            return MemEndTime;
        }

        public List<PhoneInfo> getPhoneInfos() {
            return PhoneInfos;
        }

        public double getPronAccuracy() {
            return PronAccuracy;
        }

        public double getPronFluency() {
            return PronFluency;
        }

        public String getReferenceWord() {
            return ReferenceWord;
        }

        public String getWord() {
            return Word;
        }

        public boolean isMatch() {
            return match;
        }

        public void setMatch(boolean match) {
            this.match = match;
        }

        public void setMatchTag(int matchTag) {
            MatchTag = matchTag;
        }

        public void setMemBeginTime(long memBeginTime) {
            MemBeginTime = memBeginTime;
        }

        public void setMemEndTime(long memEndTime) {
            MemEndTime = memEndTime;
        }

        public void setPhoneInfos(List<PhoneInfo> phoneInfos) {
            PhoneInfos = phoneInfos;
        }

        public void setPronAccuracy(double pronAccuracy) {
            PronAccuracy = pronAccuracy;
        }

        public void setPronFluency(double pronFluency) {
            PronFluency = pronFluency;
        }

        public void setReferenceWord(String referenceWord) {
            ReferenceWord = referenceWord;
        }

        /**
         * Inside the nested class Word, the simple name Word in an expression resolves to the
         * field, because Java prefers a variable over a type of the same name, so this line
         * assigns the field.
         */
        public void setWord(String word) {
            Word = word;
        }
    }

    /**
     * One phoneme's result inside a Word's PhoneInfos: the phoneme heard against the reference
     * phoneme and letters, expected and detected stress, timing offsets and accuracy.
     */
    public static class PhoneInfo {
        private boolean DetectedStress;     //是否检测到重音
        private int MatchTag;               //匹配结果
        private long MemBeginTime;          //开始时间偏移
        private long MemEndTime;            //结束时间偏移
        private String Phone;               //实际发音音素
        private double PronAccuracy;        //准确度
        private String ReferenceLetter;     //音素对应的参考文本
        private String ReferencePhone;      //标准音素
        private boolean Stress;             //是否重音

        public int getMatchTag() {
            return MatchTag;
        }

        public long getMemBeginTime() {
            return MemBeginTime;
        }

        public long getMemEndTime() {
            return MemEndTime;
        }

        public String getPhone() {
            return Phone;
        }

        public double getPronAccuracy() {
            return PronAccuracy;
        }

        public String getReferenceLetter() {
            return ReferenceLetter;
        }

        public String getReferencePhone() {
            return ReferencePhone;
        }

        public boolean isDetectedStress() {
            return DetectedStress;
        }

        public boolean isStress() {
            return Stress;
        }

        public void setDetectedStress(boolean detectedStress) {
            DetectedStress = detectedStress;
        }

        public void setMatchTag(int matchTag) {
            MatchTag = matchTag;
        }

        public void setMemBeginTime(long memBeginTime) {
            MemBeginTime = memBeginTime;
        }

        public void setMemEndTime(long memEndTime) {
            MemEndTime = memEndTime;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public void setPronAccuracy(double pronAccuracy) {
            PronAccuracy = pronAccuracy;
        }

        public void setReferenceLetter(String referenceLetter) {
            ReferenceLetter = referenceLetter;
        }

        public void setReferencePhone(String referencePhone) {
            ReferencePhone = referencePhone;
        }

        public void setStress(boolean stress) {
            Stress = stress;
        }
    }
}
