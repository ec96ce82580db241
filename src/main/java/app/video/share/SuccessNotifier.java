/*
 * Runnable that passes a share result to the owner's callback as onSuc. When showToast is true it
 * also shows errMsg as a toast, even when the callback is null.
 */
package app.video.share;

import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

class SuccessNotifier implements Runnable {
    final AiVideoEditor owner;
    final LGAIVideoEditorShareResult result;
    final boolean showToast;

    SuccessNotifier(AiVideoEditor owner, LGAIVideoEditorShareResult result, boolean showToast) {
        this.owner = owner;
        this.result = result;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onSuc(this.result);
        }

        if (this.showToast) {
            ToastUtil.show(this.owner.context, this.result.getErrMsg());
        }
    }
}
