package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

/**
 * View2 is bound to this Presenter through BaseView.
 */
public interface SentenceContract {
    public interface Presenter extends LoadingView {
        void playSentenceAudio(AudioModel audioModel);

        void requestSentence(String str, String str2);

        void requestSentenceWord(String str, String str2, String str3);

        void setSentenceFavorite(boolean z);
    }

    public interface View2 extends BaseView<Presenter> {
        void showSentenceAudio(AudioModel audioModel);

        /**
         * The boolean comes before the list here, while AudioContract.showBooks puts its flags
         * after the list.
         */
        void showSentenceBooks(boolean z, List<Book> list);

        void showSentenceError(String str, String str2);

        void showSentenceList(List<SentenceModel> list);
    }
}
