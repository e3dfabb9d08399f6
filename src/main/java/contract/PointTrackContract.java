/*
 * Pages through point-track records by int page and gives the view a PointTrackModel list, with no
 * error callback.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.PointTrackModel;

import java.util.List;

public interface PointTrackContract {
    public interface Presenter extends LoadingView {
        void requestPointTracks(int page);
    }

    public interface View2 extends BaseView<Presenter> {
        void showPointTracks(List<PointTrackModel> list);
    }
}
