/*
 * Pages video book subjects by int page, with no other filter. The view gets a
 * VideoBookSubjectModel list or an error string.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookSubjectModel;

import java.util.List;

public interface VideoSubjectContract {
    public interface Presenter extends LoadingView {
        void requestSubjects(int page);
    }

    public interface View2 extends BaseView<Presenter> {
        void showSubjectError(String error);

        void showSubjects(List<VideoBookSubjectModel> list);
    }
}
