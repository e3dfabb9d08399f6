package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.LessonModel;

import java.util.List;

public interface LessonContract {
    public interface Presenter extends LoadingView {
        /**
         * Four positional strings, the same shape as WordContract.requestWordSearch.
         */
        void requestLessons(String str, String str2, String str3, String str4);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLessons(List<LessonModel> list);
    }
}
