package app.video.share;

import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

class FailNotifier implements Runnable {
    final AiVideoEditor owner;
    final LGAIVideoEditorShareResult result;
    final boolean showToast;

    FailNotifier(AiVideoEditor owner, LGAIVideoEditorShareResult result, boolean showToast) {
        this.owner = owner;
        this.result = result;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onFail(this.result);
        }

        // When set, errMsg is also shown as a toast via ToastUtil, even if there is no callback.
        if (this.showToast) {
            ToastUtil.show(this.owner.context, this.result.getErrMsg());
        }
    }
}
