/*
 * Contract for synthesizing voice material for a page's sentences. The presenter loads the
 * available voice timbres, saves a page's scanned and edited sentences, and generates sounds for a
 * list of sentences. Progress reaches showProgress as an int with the current sound string,
 * finished items reach showGeneratedSentences and timbres reach showVoiceTimbres. View2 repeats
 * the View callbacks and adds loading, busy and synthesizing flags plus a timbre-load error.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.VoiceTimbre;

import java.util.List;

/**
 * 定义合成声音功能
 */

public interface VoiceGenerationContract {
    interface Presenter extends LoadListener {
        /**
         * 加载发音音色
         */
        void loadVoiceTimbre();

        /**
         * pageNo is an int, while the book id is a String. Scanned and edited sentences are passed
         * as separate lists.
         */
        void updateScanBookSentences(String bookId, int pageNo, List<Sentence> scanSentences, List<Sentence> editSentences);

        /**
         * 合成句子的语音素材
         *
         * @param pageNo 页码
         * @param list   句子列表
         */
        void generateSounds(String bookId, int pageNo, List<Sentence> list);
    }

    interface View extends BaseView<Presenter> {
        void showSentences(List<Sentence> sentences);

        void showGeneratedSentences(List<Sentence> generatedSentences);

        void showVoiceTimbres(List<VoiceTimbre> timbres);

        void showProgress(int progress, String sound);

        void showMessage(String msg);

        void showError(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onLoadingChanged(boolean loading);

        /**
         * The default routes setLoading to onLoadingChanged; onBusyChanged and onSynthesizing are
         * separate flags that it does not touch.
         */
        default void setLoading(boolean value) {
            onLoadingChanged(value);
        }

        void onBusyChanged(boolean busy);

        void onSynthesizing(boolean synthesizing);

        void showSentences(List<Sentence> sentences);

        void showGeneratedSentences(List<Sentence> generatedSentences);

        void showVoiceTimbres(List<VoiceTimbre> timbres);

        void showProgress(int progress, String sound);

        void showMessage(String msg);

        /**
         * Only View2 has a dedicated error for a failed loadVoiceTimbre; the plain View has only
         * the general showError.
         */
        void showLoadVoiceTimbreError(String msg);

        void showError(String msg);
    }
}
