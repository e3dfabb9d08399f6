/*
 * Shares one Word by reference through a public, reassignable field.
 */
package holders;

import com.alvimex.book.bean.Word;

public class WordHolder {
    public Word word;

    public WordHolder(Word word) {
        this.word = word;
    }
}
