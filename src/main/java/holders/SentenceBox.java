/*
 * Holds one Sentence behind a getter and setter, so code sharing this box sees each replacement.
 */
package holders;

import com.alvimex.book.bean.Sentence;

public class SentenceBox {

    private Sentence sentence;

    public SentenceBox(Sentence sentence) {
        this.sentence = sentence;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }
}
