/*
 * Prepares and starts an edit. It stamps startTime, returns early if checkEditEnv rejects the DTO,
 * refreshes effect model files when VESDK asks for it, then calls doEdit.
 */
package app.video.share;

import android.util.Log;

import com.ss.android.vesdk.VESDK;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;

class EditorInitTask implements Runnable {
    final AiVideoEditor owner;
    final LGAIVideoEditorShareDTO dto;

    EditorInitTask(AiVideoEditor videoEditor, LGAIVideoEditorShareDTO dto) {
        this.owner = videoEditor;
        this.dto = dto;
    }

    @Override
    public void run() {
        try {
            owner.startTime = System.currentTimeMillis();
            if (!AiVideoEditor.checkEditEnv(owner, dto)) {
                return;
            }

            if (VESDK.needUpdateEffectModelFiles()) {
                VESDK.updateEffectModelFiles();
            }

            AiVideoEditor.doEdit(owner, dto);
        } catch (Throwable e) {
            AiVideoEditor.logMessage(owner,"ve sdk init error:" + Log.getStackTraceString(e));
            owner.result.setErrno(-202);
            AiVideoEditor.finishWithFailure(owner, owner.result);
        }
    }
}
