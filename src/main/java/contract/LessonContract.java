/*
 * Requests the lessons of one book, chosen by four strings, and gives the view a LessonModel list;
 * there is no error callback.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.LessonModel;

import java.util.List;

public interface LessonContract {
    public interface Presenter extends LoadingView {
        /**
         * Four positional strings, the same shape as WordContract.loadWords.
         */
        void requestLessons(String groupName, String bookId, String version, String kindId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLessons(List<LessonModel> list);
    }
}
