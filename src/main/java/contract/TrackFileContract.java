/*
 * Connects file handling to track lists. The presenter receives a ready File, plus two status and
 * update calls with unnamed arguments. The view shows track and queue lists as an XMLYTrackList,
 * along with error and plain messages.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.io.File;

public interface TrackFileContract {
    public interface Presenter extends LoadingView {
        /**
         * This is the only presenter method in these contracts that receives a java.io.File.
         */
        void onFileReady(File file);

        /**
         * Same shape as TrackContract.requestTrackPage.
         */
        void onFileStatus(long j, int i, int i2, String str);

        /**
         * Same long, long, int, String shape as TrackContract.requestLastPlayTracks and
         * TrackDownloadContract.requestLastPlayTracks.
         */
        void onFileUpdate(long j, long j2, int i, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showFileError(String str);

        void showFileMessage(String str);

        void showFileQueue(XMLYTrackList xMLYTrackList);

        void showFileTracks(XMLYTrackList xMLYTrackList);
    }
}
