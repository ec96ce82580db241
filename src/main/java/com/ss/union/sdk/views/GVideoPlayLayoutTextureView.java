/*
 * Plays one file at a time through a MediaPlayer whose output goes to a Surface built from the
 * child TextureView's SurfaceTexture. playVideo prepares and starts the player whether or not the
 * texture is ready yet. The surface callbacks attach the surface when it arrives and detach it
 * when it goes, and detaching the view releases the player.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays a local video looping and muted on a TextureView.
 */
public class GVideoPlayLayoutTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    public GVideoPlayLayoutTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * False when the file cannot be opened or prepared; else it starts playing, and its picture
     * shows once the TextureView has a surface.
     */
    public boolean playVideo(String path) {
        // Frees any earlier player first, so a second call replaces the running video instead of
        // playing two at once.
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(true);
            player.setVolume(0f, 0f);
            // A synchronous prepare blocks the calling thread until the file is ready, and it
            // throws here for a missing or unreadable file.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            return false;
        }
        mediaPlayer = player;
        // If the texture already exists, its available callback fired before this player was
        // stored, so the surface is attached by hand; otherwise the callback attaches it later.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        mediaPlayer.start();
        return true;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface it draws on is released; returning true
            // lets the TextureView free the SurfaceTexture itself.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
