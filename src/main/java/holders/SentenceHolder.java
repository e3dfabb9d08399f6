/*
 * Shares one Sentence by reference through a public field that callers reassign.
 */
package holders;

import com.alvimex.book.bean.Sentence;

public class SentenceHolder {
    public Sentence sentence;

    public SentenceHolder(Sentence sentence) {
        this.sentence = sentence;
    }
}
