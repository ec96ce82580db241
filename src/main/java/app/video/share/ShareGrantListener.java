/*
 * Receives the result of the permission request made before editing a video to share. A denial
 * sets errno -3005 on the owner's result and ends with finishWithFailure. A grant moves on to
 * startUpdateEffect with the stored DTO and callback.
 */
package app.video.share;

import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;

import app.video.common.permission.request.PermissionRequester;

import java.util.List;

class ShareGrantListener implements PermissionRequester.PermissionListener {
    final AiVideoEditor owner;
    final LGAIVideoEditorShareDTO dto;
    final LGAIVideoEditorShareCallback callback;

    ShareGrantListener(AiVideoEditor owner, LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback callback) {
        this.owner = owner;
        this.dto = dto;
        this.callback = callback;
    }

    @Override
    public void onDenied(List<String> permissions) {
        // The denied list is not inspected; every denial maps to the same errno.
        this.owner.result.setErrno(-3005);
        AiVideoEditor.finishWithFailure(this.owner, this.owner.result);
    }

    @Override
    public void onGranted() {
        AiVideoEditor.startUpdateEffect(owner, this.dto, this.callback);
    }
}
