/*
 * Records the outcome of sharing an edited video into the editor's pending result, copying errno
 * and message, then notifies through AiVideoEditor. On failure the edited file is deleted and the
 * path cleared, so a failed result never carries a path. On success stayInDouYin is copied as
 * well.
 */
package app.video.share;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.util.ArrayList;

class DouyinShareCallback implements LGDouYinShareCallback {
    final AiVideoEditor owner;
    final LGAIVideoEditorShareResult result;

    DouyinShareCallback(AiVideoEditor owner, LGAIVideoEditorShareResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onFail(LGDouYinShareResult shareResult) {
        this.result.setErrno(shareResult.getErrNo());
        this.result.setErrMsg(shareResult.getErrMsg());
        // The delete result is only logged; a failed delete still takes the same failure path.
        boolean deleteSuccess = FileUtils.delete(this.result.aiEditedVideoPath);
        AiVideoEditor.logMessage(owner, "handle share fail; delete file:" + deleteSuccess + ",aiEditedVideoPath:" + this.result.aiEditedVideoPath);
        this.result.aiEditedVideoPath = null;
        AiVideoEditor.notifyFailure(owner, this.result, false);
    }

    @Override
    public void onSuc(LGDouYinShareResult shareResult) {
        this.result.stayInDouYin = shareResult.stayInDouYin;
        this.result.setErrno(shareResult.getErrNo());
        this.result.setErrMsg(shareResult.getErrMsg());
        AiVideoEditor.notifySuccess(owner, this.result, false);
    }

    @Override
    public void onSaveAlbum(ArrayList list) {
    }
}
