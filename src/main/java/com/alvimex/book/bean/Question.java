/*
 * One quiz question that Android can parcel: a type string, an explanation, the Word being asked
 * and its answer options. The Parcel constructor and writeToParcel handle these four fields in the
 * same order.
 */
package com.alvimex.book.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * One word exercise question (QuestionType): the asked word, its explanation and the answer options.
 */
public class Question implements Parcelable {
    private String type;
    private String explain;
    private Word word;
    private List<String> options;

    public Question() {
    }

    protected Question(Parcel in) {
        type = in.readString();
        explain = in.readString();
        // The class loader lets the nested Word be rebuilt; writeParcelable stored its class name
        // first, and a null word is written and read back as null.
        word = in.readParcelable(Word.class.getClassLoader());
        // A null options list comes back null, and an empty one comes back empty.
        options = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(explain);
        // flags is passed on so the nested Word is written with the same flags as this question.
        dest.writeParcelable(word, flags);
        dest.writeStringList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public Word getWord() {
        return word;
    }

    public void setWord(Word word) {
        this.word = word;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
